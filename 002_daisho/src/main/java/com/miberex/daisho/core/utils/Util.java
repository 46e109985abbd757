package com.miberex.daisho.core.utils;

import java.util.Base64;

public class Util {

	/**
	 * Returns the text without any occurrence of c, e.g. a licence key without its dashes.
	 */
	public static String removeChar(String text, char c) {
		// Removes every occurrence, not just the first; null text throws NullPointerException.
		return text.replace(String.valueOf(c), "");
	}

	/**
	 * Base64 text of the bytes.
	 */
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}

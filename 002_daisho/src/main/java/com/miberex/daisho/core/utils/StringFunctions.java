package com.miberex.daisho.core.utils;

public class StringFunctions {

	/**
	 * True for null and for text of blanks only.
	 */
	public static boolean isEmpty(String text) {
		// trim removes all characters up to the space, so tabs and line breaks count as blank.
		return text == null || text.trim().length() == 0;
	}

	public static boolean notEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * Joins the strings with the separator between them, e.g. {"a", "b"} and "," give "a,b".
	 */
	public static String arrayToString(String[] strings, String separator) {
		StringBuilder ret = new StringBuilder();
		// An empty array gives "", one element no separator; a null element appends "null".
		for (int i = 0; i < strings.length; i++) {
			if (i > 0) {
				ret.append(separator);
			}
			ret.append(strings[i]);
		}
		return ret.toString();
	}
}

package com.miberex.daisho.core.utils;

public class SystemUtils {

	/**
	 * The name of the operating system, e.g. "Windows 10" or "Linux".
	 */
	public static String getOS() {
		return System.getProperty("os.name"); //$NON-NLS-1$
	}

	public static String getHomeDirectory() {
		// Both methods return null if the property is not set.
		return System.getProperty("user.home"); //$NON-NLS-1$
	}
}

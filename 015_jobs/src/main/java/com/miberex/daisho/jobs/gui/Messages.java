package com.miberex.daisho.jobs.gui;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.jobs.gui.messages"; //$NON-NLS-1$

	/**
	 * Loaded once, when the class initialises, with the locale from GenericMessages. A missing
	 * bundle makes class initialisation fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME, locale);

	/**
	 *
	 * @param key
	 *            String - The constant for the bundle String properties entry will return the corresponding string in the specified language
	 *            key.
	 * @return the <code>String</code> The <code>String</code> from the bundle properties file matching the key
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!", e.g. "!ProgressDialog.0!", so the gap shows in the UI
			// instead of throwing.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}

/*
 * Looks up localized strings for this package in a resource bundle loaded once at class
 * initialisation; a missing key returns the key wrapped in exclamation marks.
 */
package com.miberex.daisho.gui.tables.impl.email;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui.tables.impl.email.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

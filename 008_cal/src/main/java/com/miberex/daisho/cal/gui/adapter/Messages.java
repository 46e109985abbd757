/*
 * Loads this package's localized message bundle once, for the locale held by GenericMessages, and
 * looks up strings by key.
 */
package com.miberex.daisho.cal.gui.adapter;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * i18n resources
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.cal.gui.adapter.messages"; //$NON-NLS-1$

	/**
	 * Resolved once at class load, so later changes to GenericMessages.locale are not picked up.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, GenericMessages.locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of an exception.
			return '!' + key + '!';
		}
	}
}

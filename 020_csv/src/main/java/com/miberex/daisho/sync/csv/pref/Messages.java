/*
 * Looks up localized strings for this package in a resource bundle loaded once with the shared
 * GenericMessages locale; a missing key comes back wrapped, so "X" yields "!X!".
 */
package com.miberex.daisho.sync.csv.pref;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.csv.pref.messages"; //$NON-NLS-1$

	/**
	 * getBundle runs during class initialisation, so a missing bundle makes the first use of this
	 * class fail rather than falling back key by key.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, GenericMessages.locale);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}

/*
 * Returns localized strings for this package from a bundle loaded once for the locale taken from
 * GenericMessages; a missing key comes back as the key between exclamation marks, for example
 * "!E_ContactColumnList.0!".
 */
package com.miberex.daisho.gui.tables.impl.contact;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.gui.tables.impl.contact.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
		super();
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

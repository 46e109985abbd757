/*
 * Looks up localized strings for this package from one resource bundle, loaded once at class load
 * with the locale inherited from GenericMessages.
 */
package com.miberex.daisho.sync.model;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.model.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
					.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; key X comes back as !X!, which makes it visible on
			// screen.
			return '!' + key + '!';
		}
	}
}

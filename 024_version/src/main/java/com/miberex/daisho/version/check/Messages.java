/*
 * Looks up localized strings for the version-check package from a bundle that is loaded once,
 * using the locale field from GenericMessages.
 */
package com.miberex.daisho.version.check;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.version.check.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = 
			ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; for example, an absent key UserNotification_0 yields
			// "!UserNotification_0!".
			return '!' + key + '!';
		}
	}
}

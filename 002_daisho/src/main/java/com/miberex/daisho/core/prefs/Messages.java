/*
 * Looks up localized strings in this package's bundle, which is loaded once for the locale
 * inherited from GenericMessages. A missing key returns the key wrapped in exclamation marks
 * instead of throwing, so key X yields !X!.
 */
package com.miberex.daisho.core.prefs;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.core.prefs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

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

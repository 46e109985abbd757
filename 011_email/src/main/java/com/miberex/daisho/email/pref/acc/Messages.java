/*
 * Looks up localized strings for this package from its messages bundle, which is loaded once using
 * the locale inherited from GenericMessages.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("nls")
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.pref.acc.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Loaded when the class initialises, so locale must already be set by then.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, such as "!Key.1!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}

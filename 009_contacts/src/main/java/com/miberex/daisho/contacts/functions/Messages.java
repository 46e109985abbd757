/*
 * Looks up localized strings for this package from a resource bundle, loaded once with the
 * inherited locale.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	
	private static final String BUNDLE_NAME = "com.miberex.daisho.contacts.functions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, for example
			// "!DeleteAction.0!", instead of throwing.
			return '!' + key + '!';
		}
	}
}

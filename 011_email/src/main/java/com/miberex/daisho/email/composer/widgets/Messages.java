/*
 * Looks up localized strings for this package from a resource bundle that is loaded once, using
 * the locale field inherited from GenericMessages.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.composer.widgets.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
		.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static  String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw: key "X" comes back as "!X!".
			return new StringBuilder(
				String.valueOf('!')).append(key).append('!').toString();
		}
	}
}

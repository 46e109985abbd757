/*
 * Resolves localized strings for the enums in this package from a bundle loaded once, at class
 * initialization, for the inherited locale.
 */
package com.miberex.daisho.mail.interfaces;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{
	private static final String BUNDLE_NAME = "com.miberex.daisho.mail.interfaces.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example
			// "!E_Outlook_Importance.0!".
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up localized strings in the com.miberex.daisho.email.imap.messages bundle, which is loaded
 * once when the class initializes.
 */
package com.miberex.daisho.email.imap;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.imap.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks instead of throwing: "foo"
			// gives "!foo!".
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up localized strings in this package's messages bundle, which is loaded once with the
 * class. A missing key returns the key wrapped in exclamation marks instead of throwing.
 */
package com.miberex.daisho.email.attach.widgets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.attach.widgets.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		super();
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

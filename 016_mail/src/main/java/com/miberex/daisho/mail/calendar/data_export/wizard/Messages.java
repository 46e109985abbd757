/*
 * Looks up localized strings for this wizard from one resource bundle, loaded once when the class
 * initializes, using the locale that Messages inherits.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends
		GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.mail.calendar.data_export.wizard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, Messages.locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example "!WP_X.9!",
			// so the gap shows in the UI and nothing is thrown.
			return '!' + key + '!';
		}
	}
}

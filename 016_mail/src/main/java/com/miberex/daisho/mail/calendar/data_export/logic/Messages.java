/*
 * Supplies localized strings for the export classes from one resource bundle, loaded once in the
 * locale inherited from GenericMessages.
 */
package com.miberex.daisho.mail.calendar.data_export.logic;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.mail.calendar.data_export.logic.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
	
	private Messages() {
	}

	protected static String getString(String key) {
		try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!X.1!", instead of an
            // exception.
            return '!' + key + '!';
        }
	}
}

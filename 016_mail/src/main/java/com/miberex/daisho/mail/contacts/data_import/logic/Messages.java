/*
 * Looks up localized texts for this package from one resource bundle.
 */
package com.miberex.daisho.mail.contacts.data_import.logic;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	
    private static final String BUNDLE_NAME = "com.miberex.daisho.mail.contacts.data_import.logic.messages";
    /**
     * Loaded once, when the class is initialized, for the locale held by GenericMessages.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Messages.locale);

    private Messages() {
    }

    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
        	// A missing key yields the key wrapped in exclamation marks, for example "title"
        	// becomes "!title!".
        	return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
}

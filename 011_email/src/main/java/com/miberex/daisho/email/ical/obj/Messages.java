package com.miberex.daisho.email.ical.obj;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localised messages for the iCal objects.
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME="com.miberex.daisho.email.ical.obj.messages";
	/**
	 * Loaded once when the class initialises, using the locale at that moment. Later locale
	 * changes do not reload it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = java.util.ResourceBundle.getBundle(BUNDLE_NAME, Messages.locale);
	
	  /**
     * Return a given message.
     *
     * @param key key to the message
     * @return the message text
     */
    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns "!key!" instead of throwing, so the gap shows in the output.
            return '!' + key + '!';
        }
    }
}

package com.miberex.daisho.email.ical;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages for the project
 */
public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.email.ical.messages"; //$NON-NLS-1$

	private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	/**
	 * Returns the String with the identified key
	 * 
	 * @param key
	 *            String to identify the message
	 * @return String with <code>key</code> identifier
	 */
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, for example
			// "!ImportICalendar.0!", instead of throwing.
			return '!' + key + '!';
		}
	}
}

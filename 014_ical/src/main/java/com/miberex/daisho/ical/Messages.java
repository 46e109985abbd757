/*
 * Resolves localized strings for this package from one resource bundle, loaded once for the locale
 * inherited from GenericMessages.
 */
package com.miberex.daisho.ical;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.ical.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns as "!key!" instead of throwing.
			return '!' + key + '!';
		}
	}
}

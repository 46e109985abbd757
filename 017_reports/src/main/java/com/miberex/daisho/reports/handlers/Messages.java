/*
 * Looks up localized strings for the report handlers package in a resource bundle that is loaded
 * once, when the class initializes, using the locale inherited from GenericMessages.
 */
package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{ 

	private static final String BUNDLE_NAME = "com.miberex.daisho.reports.handlers.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {}

	protected static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks instead of throwing, so
			// "foo" yields "!foo!".
			return '!' + key + '!';
		}
	}

}

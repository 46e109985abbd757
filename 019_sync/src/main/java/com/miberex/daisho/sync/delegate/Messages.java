/*
 * Looks up localized strings for this package from one resource bundle, using the locale inherited
 * from GenericMessages.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.delegate.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class initializes, so a later change to the locale has
	 * no effect here.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, such as
			// "!AbstractFetchDelegate.0!", instead of an exception.
			return '!' + key + '!';
		}
	}
}

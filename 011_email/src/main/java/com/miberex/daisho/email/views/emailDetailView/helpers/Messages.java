package com.miberex.daisho.email.views.emailDetailView.helpers;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message lookup for the helpers package, using the locale held by GenericMessages.
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.views.emailDetailView.helpers.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing.
			return '!' + key + '!';
		}
	}
}

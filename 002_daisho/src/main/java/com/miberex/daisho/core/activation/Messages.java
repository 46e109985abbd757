/*
 * Looks up localized strings for the activation package from a bundle loaded once, using the
 * locale inherited from GenericMessages.
 */
package com.miberex.daisho.core.activation;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages class for the Core Activation
 * 
 */

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.core.activation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, Messages.locale);

	private Messages() {
	}

	/**
	 * A missing key returns the key wrapped in exclamation marks, e.g. "!X.1!", instead of
	 * throwing.
	 */
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

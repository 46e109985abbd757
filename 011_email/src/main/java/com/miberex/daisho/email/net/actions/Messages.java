/*
 * Looks up this package's texts in its resource bundle, which is loaded once for the locale
 * inherited from GenericMessages. A missing key gives the key between exclamation marks rather
 * than an exception.
 */
package com.miberex.daisho.email.net.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.net.actions.messages"; //$NON-NLS-1$


	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

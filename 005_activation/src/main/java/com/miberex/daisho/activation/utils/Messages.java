package com.miberex.daisho.activation.utils;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class that provides localized messages
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.activation.utils.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once per class load with the inherited locale, so later locale changes
	 * are not picked up.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	/**
	 * Get a specific localized string message 
	 * @param key is the string key
	 * @return String
	 */
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns "!key!" instead of throwing, so the result is never null.
			return '!' + key + '!';
		}
	}
}

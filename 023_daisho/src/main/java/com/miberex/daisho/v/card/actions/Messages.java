/*
 * Looks up the action texts in one resource bundle, loaded when the class is first used.
 */
package com.miberex.daisho.v.card.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.v.card.actions.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, for example "!ExportVCardAction.1!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}

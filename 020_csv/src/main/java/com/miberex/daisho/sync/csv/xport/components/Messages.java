/*
 * Looks up localized UI strings for this package from a resource bundle loaded once, using the
 * locale field inherited from GenericMessages.
 */
package com.miberex.daisho.sync.csv.xport.components;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.csv.xport.components.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, Messages.locale);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, such as !abc!, instead of
			// an exception.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}

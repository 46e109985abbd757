/*
 * Supplies localized text for the utils package, such as the MappingColumnsItem labels, from a
 * bundle loaded once with GenericMessages.locale.
 */
package com.miberex.daisho.sync.csv.utils;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.csv.utils.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, GenericMessages.locale);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, e.g. "MappingColumnsItem.7" becomes
			// "!MappingColumnsItem.7!", so gaps appear as text instead of an exception.
			return '!' + key + '!';
		}
	}

}

/*
 * Looks up localized strings from one resource bundle, which is loaded once at class
 * initialisation using the locale field inherited from GenericMessages.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.csv.xport.wizard.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
		super();
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, e.g. "!X.9!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}

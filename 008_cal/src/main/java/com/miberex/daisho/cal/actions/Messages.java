/*
 * Loads the action messages bundle once, in the locale inherited from GenericMessages, and looks
 * up keys in it.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.cal.actions.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, so "X.1" becomes "!X.1!",
			// instead of throwing.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}

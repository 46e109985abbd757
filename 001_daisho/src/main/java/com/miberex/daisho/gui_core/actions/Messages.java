/*
 * Supplies localized strings to the action classes from a resource bundle loaded once, using the
 * locale inherited from GenericMessages. A missing key does not throw; it comes back wrapped in
 * exclamation marks, so key "X.1" becomes "!X.1!".
 */
package com.miberex.daisho.gui_core.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, Messages.locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

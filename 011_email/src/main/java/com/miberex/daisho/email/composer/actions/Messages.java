/*
 * Looks up localized strings for the composer actions from a resource bundle that is loaded once,
 * for the locale inherited from GenericMessages.
 */
package com.miberex.daisho.email.composer.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{

	private static final String BUNDLE_NAME = "com.miberex.daisho.email.composer.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME,locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, for example "!Foo.0!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}

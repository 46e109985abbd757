/*
 * Resolves localized strings for the mail actions from a bundle loaded once, using the inherited
 * locale.
 */
package com.miberex.daisho.mail.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.mail.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Missing keys come back wrapped in exclamation marks, e.g. X gives !X!, rather than
			// throwing.
			return '!' + key + '!';
		}
	}
}

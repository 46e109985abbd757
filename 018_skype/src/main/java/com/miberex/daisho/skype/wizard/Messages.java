package com.miberex.daisho.skype.wizard;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.skype.wizard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	/**
	 * Returns the internationalized value for this message ID
	 * 
	 * @param key
	 * @return String
	 */
	public static String getString(String key) {
		// A missing key returns the key wrapped in '!' instead of throwing, so untranslated text
		// shows up in the UI.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// TODO: Log messages in a log file
			return new StringBuilder().append('!').append(key).append('!')
					.toString();
		}
	}
}

package com.miberex.daisho.contacts.groups.functions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.miberex.daisho.contacts.groups.functions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Retrieve the message for the input key, if it doesn't exist, it will 
	 * surround the input key with exclamation mark. i.e. !input!
	 * @param key
	 * @return message
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// The char is joined with a String, so this builds text such as
			// "!DeleteContactGroupFunction.0!" rather than adding numbers.
			return '!' + key + '!';
		}
	}
}

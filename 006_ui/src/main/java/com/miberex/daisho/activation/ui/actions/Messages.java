package com.miberex.daisho.activation.ui.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.activation.ui.actions.messages"; //$NON-NLS-1$

	/**
	 * The locale comes from GenericMessages and is fixed when the class loads.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	/**
	 * Get a string for the key.
	 * 
	 * @param key
	 * @return The String for the key or "!<code>key</code>!"
	 *         if it does not exist.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!", for example "!Foo.1!", instead of throwing.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}

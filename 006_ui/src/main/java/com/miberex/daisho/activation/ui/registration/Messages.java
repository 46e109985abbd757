package com.miberex.daisho.activation.ui.registration;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.activation.ui.registration.messages"; //$NON-NLS-1$

	/**
	 * The locale comes from GenericMessages and is fixed when the class loads.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	/**
	 * Get a string for the key. If the key does not exist on the default
	 * ResourceBundle, this will return a string that denotes a missing message.
	 * 
	 * @param key
	 * @return The String for the key or <i>!<code>key</code>!</i> if it does
	 *         not exist.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" so a gap in the bundle shows in the UI instead
			// of failing.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}

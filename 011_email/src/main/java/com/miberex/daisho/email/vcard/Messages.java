package com.miberex.daisho.email.vcard;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages for vCard encoding and decoding.
 */
public class Messages extends GenericMessages {
	/** Name of the RessourceBundle containing translations */
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.vcard.messages"; //$NON-NLS-1$

	/** Our RessourceBundle */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	/**
	 * Private constructor to avoid instantiation.
	 */
	private Messages() {
	}

	/**
	 * Returns the translated string for the given key, if there is one.<br>
	 * If there is no translation for the provided key, an exclamation mark,
	 * the key, and another exclamation mark will be returned.
	 * <strong>Example:</strong>
	 * <code>!Key!</code>
	 * 
	 * @param key The key to get translation for
	 * @return The translated string or the key as indicated above if there is no
	 * 			translation available.
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks instead of throwing, so
			// untranslated text shows up in the UI. For example, "Foo.0" becomes "!Foo.0!".
			return '!' + key + '!';
		}
	}
}

package com.miberex.daisho.sync.view;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings for the Daisho sync view plugin. Get the string to display for a key
 * from the resource bundle for the current locale.
 * 
 */
public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.view.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class is first used, with the locale inherited from
	 * GenericMessages. Changing that locale later does not reload it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,locale);

	private Messages() {}

	/**
	 * Get the string for the supplied message key.
	 *
	 * @param key
	 *            Message key
	 * @return String for the message key. A string in this form "!key!" if key
	 *         is not recognised.
	 */
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw. It shows up in the UI as the key wrapped in
			// exclamation marks, for example "!MergeChangesPage.9!".
			return '!' + key + '!';
		}

	}
}

package com.miberex.daisho.sync.funambol.prefs;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.prefs.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once for the locale inherited from GenericMessages; changing the locale
	 * later has no effect on it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	/**
	 * Get a message.
	 * 
	 * @param key
	 *            key
	 * @return message String
	 */
	protected static String getString(String key) {
		// A missing key never throws; the key comes back wrapped in '!' marks, so an absent
		// translation shows up visibly on the page.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up localized texts for the about package in a resource bundle that is loaded once, at
 * class load, for the locale inherited from GenericMessages. A missing key does not throw. It
 * comes back wrapped in exclamation marks, so for example AboutScreen.12 yields "!AboutScreen.12!"
 * and the gap is visible on screen.
 */
package com.miberex.daisho.gui.about;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Internationalised Messages used within this package.
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui.about.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);
	private Messages() {
		// prevent instantiation
	}
	
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!'; //$NON-NLS-1$
		}
	}
}

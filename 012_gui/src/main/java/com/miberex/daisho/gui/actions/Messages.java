/*
 * Looks up localized texts for the actions package in a resource bundle that is loaded once, when
 * the class loads, for the locale inherited from GenericMessages. An absent key is returned
 * between exclamation marks, so for example ExitAction.0 yields "!ExitAction.0!" instead of an
 * exception.
 */
package com.miberex.daisho.gui.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Internationalised Messages used within this package.
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	/**
	 * Constructor.
	 */
	private Messages() {
		// Prevent instantiation.
	}
	
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!'; //$NON-NLS-1$
		}
	}
}

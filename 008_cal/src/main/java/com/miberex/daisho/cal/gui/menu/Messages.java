/*
 * Looks up localized strings for this package's menus in a resource bundle loaded once, at class
 * initialisation, with the locale inherited from the base class.
 */
package com.miberex.daisho.cal.gui.menu;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.cal.gui.menu.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, e.g. "!Foo.0!", instead
			// of throwing.
			return '!' + key + '!';
		}
	}
}

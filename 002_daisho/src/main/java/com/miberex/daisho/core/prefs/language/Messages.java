/*
 * Looks up localized text for this package from a resource bundle loaded once at class
 * initialization with the inherited locale; a missing key yields the key wrapped in exclamation
 * marks, such as "!title!", instead of an exception.
 */
package com.miberex.daisho.core.prefs.language;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages 
{
	private static final String BUNDLE_NAME = "com.miberex.daisho.core.prefs.language.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME,locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

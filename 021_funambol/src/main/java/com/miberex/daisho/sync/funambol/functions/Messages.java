/*
 * Looks up localized strings for this package from a bundle loaded once when the class loads; a
 * missing key yields the key between exclamation marks, such as "!SyncFunction.9!".
 */
package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.functions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up this package's localized strings in a resource bundle loaded once, using the inherited
 * locale.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.sources.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	protected static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (final MissingResourceException e) {
			// A missing key yields the key wrapped, so "save" gives "!save!", instead of throwing.
			return '!' + key + '!';
		}
	}
}

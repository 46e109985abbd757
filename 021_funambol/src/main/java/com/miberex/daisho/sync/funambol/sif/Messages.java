/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class loads, for
 * the locale inherited from GenericMessages.
 */
package com.miberex.daisho.sync.funambol.sif;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.sif.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, Messages.locale);

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives the key between exclamation marks instead of throwing, e.g.
			// "NoteConverter.0" becomes "!NoteConverter.0!".
			return '!' + key + '!';
		}
	}
}

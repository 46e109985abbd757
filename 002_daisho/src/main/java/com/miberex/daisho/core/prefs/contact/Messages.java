/*
 * Looks up localized strings in the contact bundle, which is loaded once for the locale inherited
 * from GenericMessages. A missing key returns !key!, such as !ContactsPreferenceStore.6!, instead
 * of throwing MissingResourceException.
 */
package com.miberex.daisho.core.prefs.contact;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{
	private static final String BUNDLE_NAME = "com.miberex.daisho.core.prefs.contact.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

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

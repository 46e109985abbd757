package com.miberex.daisho.cal.planning;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.cal.planning.messages"; //$NON-NLS-1$

	/**
	 * The bundle is resolved once, when the class loads, using the inherited locale; later locale
	 * changes are not picked up.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	/**
	 * Get string based on passed parms and internal {@link #BUNDLE_NAME}
	 * 
	 * @param key
	 * @return the localized string, or the key wrapped in '!' if missing
	 */
	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' instead of throwing, so an untranslated
			// text is visible in the interface but does not stop it.
			return '!' + key + '!';
		}
	}
}

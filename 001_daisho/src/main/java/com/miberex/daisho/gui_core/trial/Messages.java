/*
 * Looks up this package's localized strings in a resource bundle, which is loaded once for the
 * inherited locale.
 */
package com.miberex.daisho.gui_core.trial;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.trial.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
			BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example
			// "!LicenseDialog.0!", instead of an exception.
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up localized strings for this package from its bundle, loaded once with the locale from
 * GenericMessages. A missing key comes back wrapped in exclamation marks, so a missing NagShell.0
 * yields !NagShell.0!.
 */
package com.miberex.daisho.activation.check;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.activation.check.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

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

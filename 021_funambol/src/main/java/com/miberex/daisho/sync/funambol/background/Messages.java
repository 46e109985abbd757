/*
 * Looks up localized strings for this package from a bundle that is loaded once, at class
 * initialization, with the locale inherited from GenericMessages.
 */
package com.miberex.daisho.sync.funambol.background;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.background.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key comes back wrapped in exclamation marks, for example
			// "!BackgroundSyncJob.9!", rather than throwing.
			return '!' + key + '!';
		}
	}
}

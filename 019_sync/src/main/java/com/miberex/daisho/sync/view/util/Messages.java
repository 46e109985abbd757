/*
 * Looks up view texts in a resource bundle loaded once for the locale inherited from
 * GenericMessages. A missing key comes back wrapped in exclamation marks, so key TextDialog.0
 * without an entry gives !TextDialog.0!.
 */
package com.miberex.daisho.sync.view.util;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.view.util.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME, locale);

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

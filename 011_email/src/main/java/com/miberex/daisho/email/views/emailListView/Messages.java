/*
 * Looks up localized strings for this package from one resource bundle, loaded once with the
 * locale from GenericMessages. A missing key comes back wrapped in exclamation marks, so "title"
 * gives "!title!" instead of an exception.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.views.emailListView.messages"; //$NON-NLS-1$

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

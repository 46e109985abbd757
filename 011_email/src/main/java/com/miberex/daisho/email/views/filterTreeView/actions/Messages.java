/*
 * Looks up the texts of the filter-tree actions in the actions' resource bundle, loaded once for
 * GenericMessages' locale.
 */
package com.miberex.daisho.email.views.filterTreeView.actions;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.email.views.filterTreeView.actions.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g.
			// "!DeleteFilterAction.0!", instead of an exception.
			return '!' + key + '!';
		}
	}
}

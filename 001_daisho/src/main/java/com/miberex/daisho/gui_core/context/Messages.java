/*
 * Looks up this package's UI strings in its resource bundle, loaded once with the locale inherited
 * from GenericMessages.
 */
package com.miberex.daisho.gui_core.context;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.context.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, e.g. ContextListViewer.2 becomes
			// !ContextListViewer.2!, so a missing translation shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}

}

/*
 * Same lookup as the actions' Messages, but for the preference texts. The bundle is loaded for the
 * locale field inherited from GenericMessages.
 */
package com.miberex.daisho.v.card.prefs;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	
	private static final String BUNDLE_NAME = "com.miberex.daisho.v.card.prefs.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = 
			ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in '!' rather than throwing.
			return '!' + key + '!';
		}
	}
}

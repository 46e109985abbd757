package com.miberex.daisho.cal.gui;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The class used to access strings in the messages.properties file for this
 * package.
 */
public class Messages extends GenericMessages {

	private static final String BUNDLE_NAME = "com.miberex.daisho.cal.gui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" rather than throwing, which makes gaps in the
			// bundle visible on screen.
			return '!' + key + '!';
		}
	}
	
}

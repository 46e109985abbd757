/*
 * Looks up widget texts in the bundle named by BUNDLE_NAME for the locale taken from
 * GenericMessages. A missing key yields the key wrapped in exclamation marks, e.g. "title" gives
 * "!title!".
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message-class for the widgets
 */
public class Messages
	extends GenericMessages {

	private static final String			BUNDLE_NAME	= "com.miberex.daisho.gui_core.widgets.messages";						//$NON-NLS-1$

	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages() {}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}

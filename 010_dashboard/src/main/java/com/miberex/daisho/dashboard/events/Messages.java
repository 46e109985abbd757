/*
 * Resolves keys against the dashboard events' message bundle, loaded once with the locale from
 * GenericMessages.
 */
package com.miberex.daisho.dashboard.events;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
	private static final String BUNDLE_NAME = "com.miberex.daisho.dashboard.events.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key X returns "!X!" instead of throwing.
			return '!' + key + '!';
		}
	}
}

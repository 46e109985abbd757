/*
 * Looks up the action labels by key in the actions message bundle, which is loaded once at class
 * initialization.
 */
package com.miberex.daisho.email.views.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.miberex.daisho.email.views.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields the key wrapped in exclamation marks, so "Foo.0" becomes
			// "!Foo.0!".
			return '!' + key + '!';
		}
	}
}

/*
 * Resolves this package's localized strings from a bundle loaded once, at class initialization,
 * with the locale inherited from GenericMessages.
 */
package com.miberex.daisho.ical.util.adapter;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
	private static final String			BUNDLE_NAME		= "com.miberex.daisho.ical.util.adapter.messages";			//$NON-NLS-1$
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME, locale);
	
	protected static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key yields the key wrapped in exclamation marks instead of failing.
			return '!' + key + '!';
		}
	}
}

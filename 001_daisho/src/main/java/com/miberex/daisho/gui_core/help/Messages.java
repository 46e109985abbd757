/*
 * Looks up localized strings for the help package in one resource bundle, which is loaded at class
 * initialization using the inherited locale.
 */
package com.miberex.daisho.gui_core.help;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.help.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

	private Messages()
	{

	}

	protected static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key returns, for example, "!HelpAction.0!", so the text shows up marked
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}

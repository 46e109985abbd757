/*
 * Looks up localized strings for this package from a resource bundle that is loaded once, in the
 * locale held by GenericMessages, when the class initializes.
 */
package com.miberex.daisho.reports.views;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
	private static final String BUNDLE_NAME =
		"com.miberex.daisho.reports.views.messages"; //$NON-NLS-1$
		
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle ( BUNDLE_NAME, GenericMessages.locale );
		
	private Messages()
	{
	}
	
	protected static String getString ( final String key )
	{
		try
		{
			return Messages.RESOURCE_BUNDLE.getString ( key );
		}
		catch ( final MissingResourceException e )
		{
			// A missing key yields the key wrapped in exclamation marks, so key X gives !X! and
			// the gap shows in the text instead of throwing.
			return '!' + key + '!';
		}
	}
}

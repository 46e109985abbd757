/*
 * Looks up localized strings in a resource bundle loaded once at class initialization, using the
 * locale inherited from GenericMessages. A missing key returns the key wrapped in exclamation
 * marks, so a key K appears as !K!.
 */
package com.miberex.daisho.sync.funambol.util;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
	private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.util.messages"; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, getBundle throws during class initialization and the class
	 * becomes unusable.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME, locale );

	private Messages()
	{
	}

	protected static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch( MissingResourceException e )
		{
			return '!' + key + '!';
		}
	}
}

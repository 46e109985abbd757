/*
 * Maps keys to localized strings for the viewer package from one bundle loaded at class
 * initialization with the inherited locale; getString is protected, so only this package and
 * subclasses reach it.
 */
package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.mail.viewer.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE =
				ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages()
    {
        // Do-Nothing
    }

    protected static String getString(String key)
	{
        try
		{
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
		{
            // A key absent from the bundle returns as "!key!" instead of an exception.
            return '!' + key + '!';
        }
    }
}

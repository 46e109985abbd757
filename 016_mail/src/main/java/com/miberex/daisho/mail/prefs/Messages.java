/*
 * Looks up localized text for the mail preferences from one resource bundle, chosen with the
 * inherited locale and loaded once when the class initializes.
 */
package com.miberex.daisho.mail.prefs;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.mail.prefs.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE =
				ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages()
    {
        // Do Nothing
    }

    protected static String getString(String key)
	{
        try
		{
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
		{
            // A missing key yields the key wrapped in exclamation marks, so "title" gives
            // "!title!".
            return '!' + key + '!';
        }
    }
}

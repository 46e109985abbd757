/*
 * Resolves localized strings for the mail utilities from a single bundle, loaded once at class
 * initialization with the inherited locale; getString is public, so code outside the package can
 * call it.
 */
package com.miberex.daisho.mail.utils;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.mail.utils.messages"; //$NON-NLS-1$
    
    private static final ResourceBundle RESOURCE_BUNDLE =
				ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages()
    {
        // Do Nothing
    }

    public static String getString(String key)
    {
        try
		{
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
		{
            // Missing keys come back marked rather than throwing: "name" becomes "!name!".
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized UI strings for this package from one resource bundle, loaded at class
 * initialization for GenericMessages.locale.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{

    private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.filters.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
                                                            ResourceBundle.getBundle(BUNDLE_NAME,
                                                                    GenericMessages.locale);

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
            // A missing key comes back wrapped in exclamation marks, for example
            // "!MailToAddressTable.2!", instead of throwing.
            return '!' + key + '!';
        }
    }
}

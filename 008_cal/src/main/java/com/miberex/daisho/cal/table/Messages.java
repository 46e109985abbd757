/*
 * Looks up this package's localized texts in a single bundle, loaded when the class initialises,
 * for the inherited locale.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.cal.table.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            BUNDLE_NAME, Messages.locale);

    protected static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key comes back wrapped in exclamation marks, so "EditAction.0" gives
            // "!EditAction.0!" and the gap shows in the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}

/*
 * Resolves localized strings for this package from its resource bundle, loaded once using the
 * locale inherited from GenericMessages. A missing key yields the key wrapped in exclamation
 * marks, for example "!E_ActionColumnList.1!", instead of throwing.
 */
package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.gui.tables.impl.action.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages()
    {
    }

    protected static String getString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

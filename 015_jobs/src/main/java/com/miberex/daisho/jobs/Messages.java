package com.miberex.daisho.jobs;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages
{

    private static final String BUNDLE_NAME = "com.miberex.daisho.jobs.messages"; //$NON-NLS-1$
    /**
     * Bundle and locale are resolved once at class load, so later changes to the locale are not
     * picked up.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

    /**
     * Gets a string with the given key from the resource bundle for the current locale
     * @param key The key of the string
     * @return The string or a string indicating the resource was not found
     */
    public static String getString(String key)
    {

        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key yields the key between exclamation marks instead of throwing, for
            // example "!JobManager.0!".
            return '!' + key + '!';  //$NON-NLS-1$
        }
    }

}

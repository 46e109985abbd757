/*
 * Looks up localized texts for the note wizard pages in a single resource bundle, which is loaded
 * when the class is initialized.
 */
package com.miberex.daisho.sync.funambol.note.delegate;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.note.delegate.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {}

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key does not throw; the key comes back wrapped in exclamation marks, so
            // IntroDelegate.0 becomes !IntroDelegate.0!.
            return '!' + key + '!';
        }
    }
}

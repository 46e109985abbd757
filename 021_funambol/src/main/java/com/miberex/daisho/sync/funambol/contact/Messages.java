/*
 * Looks up localized message text for this package from its resource bundle, which is loaded once
 * with the inherited locale.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Internationalization class for the com.miberex.daisho.sync.funambol.contact package.
 */
public class Messages extends GenericMessages {
    static private final String BUNDLE_NAME =
            "com.miberex.daisho.sync.funambol.contact.messages"; //$NON-NLS-1$

    static private final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME, locale);

    /**
     * A missing key returns the key wrapped in exclamation marks instead of throwing, so a gap in
     * the bundle shows up in the text.
     */
    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized UI strings from this package's messages resource bundle, which is loaded once
 * when the class initializes.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accesses Strings from the message bundle.
 *
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.contact.delegate.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key wrapped in exclamation marks, e.g. "MergeDelegate.0"
            // becomes "!MergeDelegate.0!", so the gap shows in the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}

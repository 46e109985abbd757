/*
 * Resolves codestable texts from a resource bundle loaded once, at class load, for the inherited
 * locale.
 */
package com.miberex.daisho.core.codestable;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
    private static final String BUNDLE_NAME = "com.miberex.daisho.core.codestable.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages() {
    }

    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, for example
            // "!Language_Codestables.74!", instead of an exception.
            return '!' + key + '!';
        }
    }
}

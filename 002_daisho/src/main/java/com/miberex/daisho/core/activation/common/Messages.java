/*
 * Gives the activation package localized strings from one resource bundle loaded at class
 * initialization. It uses the locale inherited from GenericMessages. A missing key returns a
 * marked string instead of throwing.
 */
package com.miberex.daisho.core.activation.common;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
    private static final String BUNDLE_NAME = "com.miberex.daisho.core.activation.common.messages";

    /**
     * The bundle loads once, with whatever locale is set when Messages is first used. Changing
     * locale later does not reload it.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages() {
    }

    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in '!', for example "!foo!".
            return '!' + key + '!';
        }
    }

    protected static boolean keyExists(String key) {
        return RESOURCE_BUNDLE.containsKey(key);
    }
}

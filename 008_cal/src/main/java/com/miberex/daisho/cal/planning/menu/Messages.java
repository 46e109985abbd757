/*
 * Looks up localized strings for the budget menu actions from a bundle loaded once, in the locale
 * inherited from GenericMessages. A missing key comes back wrapped in exclamation marks, so a key
 * X yields "!X!".
 */
package com.miberex.daisho.cal.planning.menu;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {

    private static final String BUNDLE_NAME = "com.miberex.daisho.cal.planning.menu.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME, locale);

    private Messages() {
    }

    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

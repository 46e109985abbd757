/*
 * Resolves localized strings for the import utilities from one resource bundle, which is loaded
 * once when the class is initialised, using the inherited locale.
 */
package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
	
    private static final String BUNDLE_NAME = "com.miberex.daisho.ical.util.importing.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
   
    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!RRuleFunctions.0!",
            // instead of failing.
            return '!' + key + '!';
        }
    }
}

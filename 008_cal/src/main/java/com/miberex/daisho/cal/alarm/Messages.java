package com.miberex.daisho.cal.alarm;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for messages - retrieves string from resources.
 * Extension of parent class.
 */
public class Messages extends GenericMessages {
    /** Bundle name. */
    private static final String BUNDLE_NAME = "com.miberex.daisho.cal.alarm.messages"; //$NON-NLS-1$
    /** Resources. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
            locale);

    /**
     * Constructor with private access
     * (disables external construction of an object).
     */
    private Messages() {
    }

    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

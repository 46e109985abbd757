package com.miberex.daisho.update;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class externalizes the strings used by Daisho.
 * 
 * It extends {@link GenericMessages} to provide access to services like fetching 
 * locale specific messages.
 * 
 * This implementation manages the locale specific translations for the 
 * <code>com.miberex.daisho.update</code> package.
 */
public class Messages extends GenericMessages {

    private static final String BUNDLE_NAME = "com.miberex.daisho.update.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            BUNDLE_NAME, locale);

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

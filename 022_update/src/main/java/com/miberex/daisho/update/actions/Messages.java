package com.miberex.daisho.update.actions;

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
 * <code>com.miberex.daisho.update.actions</code> package.
 */
public class Messages extends GenericMessages {

    private static final String BUNDLE_NAME = "com.miberex.daisho.update.actions.messages"; //$NON-NLS-1$

    /**
     * Loaded once at class initialisation with the inherited locale, so later locale changes do
     * not affect this bundle. If the bundle cannot be found, class initialisation fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            BUNDLE_NAME, locale);

    private Messages() {
    }

    /**
     * Returns the key wrapped in '!' when it is missing, e.g. "UpdateAction.0" gives
     * "!UpdateAction.0!", so gaps show in the UI instead of throwing.
     */
    protected static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

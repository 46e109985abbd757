/*
 * Looks up this package's localized strings in a bundle that is loaded once, using the locale
 * inherited from GenericMessages.
 */
package com.miberex.daisho.bug.report.report;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages{
	private static final String BUNDLE_NAME = "com.miberex.daisho.bug.report.report.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    
    private Messages() {}
    
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key never throws: for example, "EmailFormatter.1" comes back as
            // "!EmailFormatter.1!".
            return '!' + key + '!';
        }
    }
}

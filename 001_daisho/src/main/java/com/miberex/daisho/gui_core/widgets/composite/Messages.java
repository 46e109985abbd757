/*
 * Resolves localized strings for this package from a resource bundle loaded once with the locale
 * inherited from GenericMessages. A missing key is returned wrapped in exclamation marks, such as
 * "!DatasetDetailComposite.9!", instead of throwing.
 */
package com.miberex.daisho.gui_core.widgets.composite;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
    
    private static final String BUNDLE_NAME = "com.miberex.daisho.gui_core.widgets.composite.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

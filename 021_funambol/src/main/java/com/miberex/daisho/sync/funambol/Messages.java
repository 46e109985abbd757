/*
 * Looks up localized strings in this package's messages bundle, loaded once with the locale from
 * GenericMessages.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages extends GenericMessages {
    private static final String BUNDLE_NAME = "com.miberex.daisho.sync.funambol.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages() {
    }

    protected static String getString(final String key) {
	try {
	    return RESOURCE_BUNDLE.getString(key);
	} catch (final MissingResourceException e) {
	    // A missing key comes back wrapped in exclamation marks instead of throwing, e.g.
	    // ErrorChecker.0 gives !ErrorChecker.0!.
	    return '!' + key + '!';
	}
    }

}

package com.miberex.daisho.gui.error;

import com.miberex.daisho.i18n.GenericMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings for the error dialogs in a bundle picked by the locale inherited from
 * GenericMessages.
 */
public class Messages extends GenericMessages {
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui.error.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class loads. A missing bundle makes class loading fail, not each
	 * lookup.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, locale);

	private Messages() {
	}

	/**
	 * Returns the string with the given key in the resource bundle, or {@code !key!} if the
	 * key is invalid
	 */
	protected static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key shows as, for example, "!DatabaseErrorDialog.5!" instead of throwing.
			return '!' + key + '!';
		}
	}

}

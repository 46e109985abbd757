package com.miberex.daisho.gui.tables.impl.history;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wrapper around the resource bundle <code>BUNDLE_NAME</code> that
 * handles missing keys instead of throwing.
 */
public class Messages {
	
	/**
	 * The name of the resource bundle that holds the messages.
	 */
	private static final String BUNDLE_NAME = "com.miberex.daisho.gui.tables.impl.history.messages"; //$NON-NLS-1$
	
	/**
	 * Resource bundle associated to the key <code>BUNDLE_NAME</code>.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Prevents creation of instances for this class.
	 */
	private Messages() {}

	/**
	 * Looks up a message in the resource bundle.
	 * 
	 * @param key the key to which the messages should be resolved
	 * 
	 * @return resolved message, or the key enclosed in '!' if it is missing
	 */
	protected static String getString(String key) {

		// Missing keys never throw; callers get a visible marker instead, so an absent translation
		// shows up in the UI.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {

			// For key "E_ContactHistoryColumnList.0" the result would be
			// "!E_ContactHistoryColumnList.0!".
			StringBuilder sb = new StringBuilder(String.valueOf('!'));
			sb.append(key);
			sb.append('!');
			return sb.toString();

		}
	}
}

package com.miberex.daisho.version.check;

import com.miberex.daisho.version.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Saves and loads the preference that determines whether a version check
 * should be made.
 * 
 */
public class Preferences {

	/**
	 * This is the preference key. An unset key reads as false, so the check runs by default.
	 */
	private static final String DONT_ASK_AGAIN = "do.not.ask";

	public static void setDoNotAskAgain(boolean doNotAskAgain) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(DONT_ASK_AGAIN, doNotAskAgain);
	}

	public static boolean isDoNotAskAgain() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getBoolean(DONT_ASK_AGAIN);
	}

}

package com.miberex.daisho.activation.ui.registration;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class RegistrationPreferences {
	private static final String PREF_ID = "com.miberex.daisho.activation.ui.registration"; //$NON-NLS-1$
	private static final String SHOW_ID = "show"; //$NON-NLS-1$

	IPersistentPreferenceStore store = new ScopedPreferenceStore(
			new InstanceScope(), PREF_ID);

	public RegistrationPreferences() {
		// With the false default, the dialog keeps being offered until true is stored.
		store.setDefault(SHOW_ID, false);
	}

	public boolean dontShowRegistrationDialog() {
		return store.getBoolean(SHOW_ID);
	}

	/**
	 * A failed save is ignored, so the choice is lost.
	 */
	public void setDontShowRegistrationDialog(boolean dontShow) {
		try {
			store.setValue(SHOW_ID, dontShow);
			store.save();
		} catch (IOException e) {
			// Not going to show this ever.
		}
	}
}

package com.miberex.daisho.update.prefs;

import com.miberex.daisho.core.Daisho_Core;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preference store for the update component. Enables the user to manage
 * if the update should be run at startup or not.
 */
public class UpdatePreferenceStore {

    public static final String CHECK_AT_STARTUP = "startup.update.check";

    private static UpdatePreferenceStore instance = null;

    private IPreferenceStore store = null;

    private UpdatePreferenceStore() {
        store = Daisho_Core.getDefault().getPreferenceStore();
        // The default is true, so the startup check stays on until the user disables it.
        store.setDefault(CHECK_AT_STARTUP, true);
    }

    /**
     * Created lazily on first use and shared afterwards.
     */
    public static UpdatePreferenceStore getInstance() {
        if (instance == null)
            instance = new UpdatePreferenceStore();
        return instance;
    }

    /**
     * Only changes the store in memory. Call save() to persist it.
     */
    public void setDoStartupCheck(boolean selection) {
        store.setValue(CHECK_AT_STARTUP, selection);
    }

    public boolean doStartupCheck() {
        return store.getBoolean(CHECK_AT_STARTUP);
    }

    /**
     * Persists all preferences of the core plugin, since this store is shared with it.
     */
    public void save() {
        Daisho_Core.getDefault().savePluginPreferences();
    }

}

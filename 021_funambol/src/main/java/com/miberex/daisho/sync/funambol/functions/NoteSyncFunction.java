/*
 * Syncs the note source: its config, read once from the source preferences when the class loads,
 * is passed to the base class, while the wizard delegate is built without it.
 */
package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.note.delegate.NoteSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

public class NoteSyncFunction extends SyncFunction {

	private static final SyncSourceConfig config = SyncSourcePreferences.getInstance().getNoteConfig();

	public NoteSyncFunction() {
		super(config);
	}

	@Override
	public ISyncWizardDelegate getWizardDelegate() {
		return new NoteSyncWizardDelegate();
	}
}

/*
 * Syncs the task source: the task config is read once from the source preferences when the class
 * loads, and is passed to the base class and to a new CalendarSyncWizardDelegate for each wizard.
 */
package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.calendar.delegate.CalendarSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

public class TaskSyncFunction extends SyncFunction {

	private static final SyncSourceConfig config = SyncSourcePreferences.getInstance().getTaskConfig();
    
	public TaskSyncFunction() {
		super(config);
	}

	@Override
	public ISyncWizardDelegate getWizardDelegate() {
		return new CalendarSyncWizardDelegate(config);
	}
}

/*
 * Syncs the calendar source: the calendar config is read once from the source preferences when the
 * class loads, and is handed both to the base class and to each new wizard delegate.
 */
package com.miberex.daisho.sync.funambol.functions;

import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.calendar.delegate.CalendarSyncWizardDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

public class CalendarSyncFunction extends SyncFunction {
	
	private static final SyncSourceConfig config = SyncSourcePreferences.getInstance().getCalendarConfig();

	public CalendarSyncFunction() {
		super(config);
	}

	@Override
	public ISyncWizardDelegate getWizardDelegate() {
		return new CalendarSyncWizardDelegate(config);
	}
}

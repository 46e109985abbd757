package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

/* Task Sync Source
 * Takes the functionality from CalendarSyncSource and configures it to
 * sync tasks instead of Calendar entries.
 */
public class TaskSyncSource extends CalendarSyncSource
{
	/**
	 * Reuses the calendar logic and only swaps in the task configuration.
	 */
	@Override
	public SyncSourceConfig getConfig()
	{
		return SyncSourcePreferences.getInstance().getTaskConfig();
	}
}

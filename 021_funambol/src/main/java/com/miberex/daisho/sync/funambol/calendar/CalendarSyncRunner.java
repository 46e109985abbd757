package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.ical.util.ActionPreProcessor;
import com.miberex.daisho.sync.funambol.SyncRunner;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs the action pre-processing before each apply of local modifications.
 */
public class CalendarSyncRunner extends SyncRunner {

	public CalendarSyncRunner(SyncSourceConfig config) {
		super(config);
	}

	@Override
	public ISyncResult applyLocalModifications(IProgressMonitor monitor)
			throws SynchronizeException, InterruptedException {
		// Pre-processing must finish before the base apply reads local changes.
		ActionPreProcessor.process();
		return super.applyLocalModifications(monitor);
	}

}

package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.ical.util.ActionPreProcessor;
import com.miberex.daisho.sync.funambol.SyncRunner;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs the action pre-processing before each fetch, so the actions it stores are below the fetch
 * mark and the apply of local modifications sends them.
 */
public class CalendarSyncRunner extends SyncRunner {

	public CalendarSyncRunner(SyncSourceConfig config) {
		super(config);
	}

	@Override
	public ISyncResult fetchRemoteModifications(IProgressMonitor monitor)
			throws SynchronizeException, InterruptedException {
		// Pre-processing must finish before the base fetch sets the fetch mark.
		ActionPreProcessor.process();
		return super.fetchRemoteModifications(monitor);
	}

}

/*
 * Runs a full two-way sync for a set of source configs as a background job. The sync engine
 * exchanges data first, then the fetched changes stored in the database are applied through a
 * modification handler picked by each config's data type, and finally the source preferences are
 * saved. The progress budget is 20 units: 9 go to the sync and 10 to applying changes. Any
 * exception ends the run with an ErrorStatus. The static queue method builds and queues the job on
 * the display thread.
 */
package com.miberex.daisho.sync.funambol.background;

import com.miberex.daisho.ical.util.ActionPreProcessor;
import com.miberex.daisho.jobs.ErrorStatus;
import com.miberex.daisho.jobs.IJobListener;
import com.miberex.daisho.jobs.Job;
import com.miberex.daisho.jobs.JobManager;
import com.miberex.daisho.sync.funambol.IModificationHandler;
import com.miberex.daisho.sync.funambol.ModificationHandlerFactory;
import com.miberex.daisho.sync.funambol.Sync;
import com.miberex.daisho.sync.funambol.prefs.SyncDataType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public class BackgroundSyncJob extends Job {
	private static final Logger log = Logger.getLogger(BackgroundSyncJob.class);
	private static final String PLUGIN_ID = "com.miberex.daisho.sync.funambol";
	private static final String OK_MESSAGE = Messages.getString("BackgroundSyncJob.1");
	private static final SyncSourcePreferences sourcePrefs = SyncSourcePreferences.getInstance();
	
	private final SyncSourceConfig[] configs;
	
	/**
	 * Posts to the display thread and returns at once, so the job is built and handed to the
	 * JobManager later. The silent flag is passed on to queue.
	 */
	static public void queueSyncJob(final boolean silent, final IJobListener listener, final SyncSourceConfig ... configs) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				BackgroundSyncJob job = new BackgroundSyncJob(listener, configs);
				JobManager manager = JobManager.getInstance();
	    		
	    		manager.queue(job, silent);
			}
		});
	}
	
	public BackgroundSyncJob(IJobListener listener, SyncSourceConfig ... configs) {
		super(PLUGIN_ID, Messages.getString("BackgroundSyncJob.4"), listener);
		
		this.configs = configs;
	}
	
	@Override
	public IStatus run(IProgressMonitor mon) {
		// 20 units in total. The children claim 9 and 10, and the one left over is used up by
		// monitor.done().
		SubMonitor monitor = SubMonitor.convert(mon, 20);
		return run(monitor);
	}
	
	private IStatus run(SubMonitor monitor) {
		try {
			// Order matters: applyChanges reads what this sync stored, and savePreferences writes
			// the counters that applyChanges increments.
			runSync(monitor);
			
			applyChanges(monitor);
			
			savePreferences();
			
			monitor.done();
			
			return new Status(Status.OK, PLUGIN_ID, OK_MESSAGE);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ErrorStatus(e);
		}
	}

	/** Start the sync of data into the application */
	private void runSync(SubMonitor monitor) throws Exception {
		SubMonitor child = monitor.newChild(9);
		Sync syncManager = Sync.getInstance();

		// The Sync singleton is shared, so the mode is set explicitly to both send and receive on
		// every run.
		syncManager.setFetchOnly(false);
		// A wizard that fetched and ended without its apply step leaves its fetch mark; the full
		// sync sends every change since the last sync.
		for (SyncSourceConfig config : configs) {
			config.resetLastFetchCount();
			// actions get their calendar UID stored before they are sent, as in the wizard, so a
			// later wizard does not take them for changed ones
			if (config.getSyncDataType() == SyncDataType.CALENDAR || config.getSyncDataType() == SyncDataType.TASK) {
				// Runs once per calendar or task config, so a run that holds both runs it twice.
				ActionPreProcessor.process();
			}
		}
		Sync.getInstance().startSync(child, configs);
	}
	
	/** Picks up the fetched data from the DB */
	private void applyChanges(SubMonitor monitor) {
		SubMonitor subMonitor = monitor.newChild(10);
		// One unit per config, ticked after that config's changes are applied.
		subMonitor.beginTask(Messages.getString("BackgroundSyncJob.5"), configs.length);
		
		for (SyncSourceConfig config : configs) {
			// process changes for each type
			switch (config.getSyncDataType()) {
			case CONTACT:
				applyContactChanges(subMonitor, config);
				break;
			case CALENDAR:
				applyEventChanges(subMonitor, config);
				break;
			case TASK:
				applyTaskChanges(subMonitor, config);
				break;
			case NOTE:
				applyNoteChanges(subMonitor, config);
				break;
			}
			
			subMonitor.worked(1);
		}
			
		subMonitor.done();
	}
	
	private void applyContactChanges(SubMonitor monitor, SyncSourceConfig config) {
		IModificationHandler handler = ModificationHandlerFactory.getContactHandler();
		applyChanges(handler, monitor, config);
	}
	
	/**
	 * Events and tasks share the action handler; each applies with its own source's versions.
	 */
	private void applyEventChanges(SubMonitor monitor, SyncSourceConfig config) {
		IModificationHandler handler = ModificationHandlerFactory.getActionHandler(config);
		applyChanges(handler, monitor, config);
	}
	
	private void applyTaskChanges(SubMonitor monitor, SyncSourceConfig config) {
		IModificationHandler handler = ModificationHandlerFactory.getActionHandler(config);
		applyChanges(handler, monitor, config);
	}
	
	private void applyNoteChanges(SubMonitor monitor, SyncSourceConfig config) {
    	IModificationHandler handler = ModificationHandlerFactory.getNoteHandler();
    	applyChanges(handler, monitor, config);
	}
	
	private void applyChanges(IModificationHandler handler, IProgressMonitor monitor, SyncSourceConfig config) {
    	handler.setProgressMonitor(monitor);
		handler.applyModifications();
		// Reached only when applyModifications returns normally. A thrown exception leaves the
		// count unchanged and fails the whole job.
		config.incrementLastSyncCount();
    }
	
	private void savePreferences() {
		// Saved once after all configs, which persists every sync count incremented above.
		sourcePrefs.save();
	}
}

/*
 * Runs background syncs on a timer taken from the sync preferences. The Starter waits a minute on
 * its own thread and then creates the singleton. The constructor subscribes to preference changes
 * and starts the timer thread if a schedule is set. Each change to the schedule or interval stops
 * the running thread by interrupting it and starts a new one when still scheduled. The thread
 * sleeps for the interval, syncs if the license allows, and repeats until interrupted.
 */
package com.miberex.daisho.sync.funambol.background;

import com.miberex.daisho.core.activation.LicenseStatus;
import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.sync.funambol.functions.BackgroundSyncAllFunction;
import com.miberex.daisho.sync.funambol.prefs.SyncInterval;
import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IStartup;

/**
 * Registers as a PropertyChangeListener to be notified of changes to sync.is.scheduled
 * and sync.interval in SyncPreferences. When scheduled, starts a thread which waits for
 * the configured interval, then starts a background sync all, then waits again.
 * 
 */
public class SyncScheduler implements IPropertyChangeListener {
	final static Logger log = Logger.getLogger(SyncScheduler.class);
	private static final SyncPreferences prefs = SyncPreferences.getInstance();
	
	/**
	 * Pause for one minute when the app first starts
	 * to allow daisho to become active before starting the sync 
	 */
	private static final long STARTUP_PAUSE = 60000;
	
	/**
	 * Look for Daisho start up to start the scheduler
	 */
	public static class Starter implements IStartup {
		@Override
		public void earlyStartup() {
			new Thread("SyncScheduler-startup") {
				@Override
				public void run() {
					try {
						log.debug("Sleeping " + STARTUP_PAUSE + " ms before starting sync scheduler");
						// If this pause is interrupted, the trace is printed and the scheduler is
						// still created.
						this.sleep(STARTUP_PAUSE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					SyncScheduler.getInstance();
				} 
			}.start();
		}
	}
	
	private final BackgroundSyncAllFunction syncAll;
	private static SyncScheduler instance = null;
	
	/**
	 * Created lazily. The first call also registers the listener and may start the timer thread.
	 */
	public static SyncScheduler getInstance() {
		if (instance == null) {
			instance = new SyncScheduler();
		}
		
		return instance;
	}
	
	/**
	 * Holds the one current timer thread, or null when no schedule is active.
	 */
	private SyncStarterThread syncThread = null;
	
	private SyncScheduler() {
		syncAll = new BackgroundSyncAllFunction();
		log.debug("Starting the SyncScheduler");
		
		prefs.addPropertyChangeListener(this);
		checkSchedule();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		
		// Changes to any other preference key are ignored.
		if (property.equals("sync.is.scheduled") || 
				property.equals("sync.interval")) {
			
			log.debug("Sync schedule properties changed");
			checkSchedule();
		}
	}

	private void checkSchedule() {
		// Stopping first means a changed interval restarts the wait from zero instead of leaving a
		// second thread running.
		stopThread();
		
		if (prefs.isScheduleSync()) {
			startThread();
		}
	}
	
	private void stopThread() {
		if (syncThread != null) {
			log.debug("stopping sync scheduler");
			// Interrupting ends the thread's sleep with InterruptedException, which makes run
			// return.
			syncThread.interrupt();
			syncThread = null;
		}
	}
	
	private void startThread() {
		syncThread = new SyncStarterThread();
		syncThread.start();
	}
	
	

	private class SyncStarterThread extends Thread {
		public SyncStarterThread() {
			super("SyncSchedulerThread");
		}
		
		public void run() {
			try {
				while (true) {
					// Read again on each cycle, so each wait uses the interval current at that
					// moment.
					long millis = getSleepTime();
					
					log.debug("sleeping until next sync (ms): " + millis);
					this.sleep(millis);
					
					startBackgroundSync();
				}
			} catch (InterruptedException e) {
				log.debug("Interrupted - stopping (finishing actually) the SyncSchedulerThread");
				return;
			}	
		}
		
		private void startBackgroundSync() {
			if (LicenseUtil.getStatus() == LicenseStatus.LICENSED) {
				// Runs a sync-all with a null listener.
				syncAll.executeBackgroundSync(null, true);
			} else {
				log.debug("Not syncing - user not licensed");
			}
		}

		private long getSleepTime() {
			SyncInterval interval = prefs.getSyncInterval();
			// The offset is used directly as the sleep time in milliseconds.
			return interval.offset;
		}
	}
}

package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.sync.funambol.prefs.Sync4jProperties;
import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;
import com.miberex.daisho.sync.funambol.prefs.SyncResult;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;
import com.miberex.daisho.sync.funambol.util.ProgressSyncSourceListener;
import com.miberex.daisho.sync.model.ISyncResult;
import com.funambol.syncclient.spdm.DMException;
import com.funambol.syncclient.spds.SyncException;
import com.funambol.syncclient.spds.SyncManager;

import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs Sync4j synchronizations for the given source configurations.
 * 
 */
public class Sync {

	/**
	 * Singleton instance.
	 */
	private static Sync instance = null;

	/**
	 * Gets the single instance to be used for Sync4j operations.
	 * 
	 * @return The singleton instance to be used.
	 */
	public static Sync getInstance() {
		// Lazy creation with no synchronization, so two threads calling this at once could each
		// build an instance.
		if (instance == null) {
			instance = new Sync();
		}
		return instance;
	}

	// ~ Instance fields...........................................................................

	/**
	 * Settings for a Sync4j or other sync.
	 */
	private final SyncPreferences syncPrefs = SyncPreferences.getInstance();

	/**
	 * Write these settings to a properties file for use with Sync4j.
	 */
	private final Sync4jProperties sync4jProperties = new Sync4jProperties();

	/**
	 * Flags if the wizard will request a fetchOnly or full sync. Default is false. A full sync means sending and
	 * receiving changes with the destination.
	 */
	private boolean fetchOnly = false;

	/**
	 * Provides a idea of how the sync progress is going and ability to cancel the sync.
	 */
	private ISyncSourceListener listener = null;

	/**
	 * Records the result of the sync.
	 */
	private SyncResult result = null;

	/**
	 * Initialized by at beginning of sync session, and used to kick of the sync.
	 */
	private SyncManager syncManager = null;

	/**
	 * Starts the sync process.
	 * <p>
	 * The results will be available.
	 * 
	 * @param monitor
	 *            Used for cancellation.
	 */
	public ISyncResult startSync(IProgressMonitor monitor, SyncSourceConfig... configList) throws Exception {

		// The order matters: the properties file must be written before the manager reads it, and
		// the result listener must be attached before the sync runs.
		setProgressMonitor(monitor);
		initSync4jProperties(configList);
		initSyncManager();
		addResultListener();
		runSync(monitor);
		// Runs only when runSync returns normally, so a failed or cancelled sync leaves the last
		// sync time unchanged.
		updateLastSyncTimeInPrefs();
		updateSyncSourceConfig(configList);
		return result;
	}

	/**
	 * Updates the sync4j properties file.
	 * 
	 * @throws IOException
	 * @throws DMException
	 */
	private void initSync4jProperties(SyncSourceConfig... configList) throws IOException, DMException {
		sync4jProperties.writeConfiguration(configList);
	}

	/**
	 * Initializes the sync manager.
	 * 
	 * @throws SyncException
	 * @throws DMException
	 */
	private void initSyncManager() throws SyncException, DMException {
		// An empty config file name is passed, so the manager relies on the configuration written
		// by initSync4jProperties.
		String configFile = "";
		syncManager = SyncManager.getSyncManager(configFile);
	}

	/**
	 * Runs the sync in a separate thread and waits for it to finish.
	 * 
	 * @param monitor
	 *            Used for cancellation.
	 * 
	 * @throws Exception
	 *             For any sync errors.
	 */
	private void runSync(IProgressMonitor monitor) throws Exception {

		// Each run builds a new thread, which registers its own timeout listener on the same
		// manager.
		SyncThread thread = new SyncThread(syncManager);
		thread.start();
		// give it a chances for sync to complete
		while (!thread.isFinished()) {
			try {
				// Polls once a second, so cancellation is noticed up to a second late and the
				// caller is blocked for the whole sync.
				Thread.sleep(1000);
				// The interrupt is sent only once; after that the loop keeps waiting until the
				// sync thread sets its finished flag.
				if (monitor.isCanceled() && !thread.isInterrupted()) {
					thread.interrupt();
				}
			}
			catch (InterruptedException e) {
				// Do nothing
			}
		}

		// handle any outstanding errors from sync thread
		Exception e = thread.getException();
		// Errors raised inside the sync thread are rethrown here on the caller's thread.
		if (e != null) {
			throw e;
		}
	}

	/**
	 * UPdate the last sync timestamp in the preferences.
	 */
	private void updateLastSyncTimeInPrefs() {

		Date now = new Date();
		syncPrefs.setLastSync(now);
	}

	/**
	 * Updates the persisted values of the sync source configurations.
	 * 
	 * @param configList
	 * 
	 * @throws IOException
	 * @throws DMException
	 */
	private void updateSyncSourceConfig(SyncSourceConfig... configList) throws DMException, IOException {
		sync4jProperties.updateSyncSourceConfig(configList);
	}

	/**
	 * Gets the current sync source listener.
	 * 
	 * @return The listener. Null if one is not set.
	 */
	public ISyncSourceListener getSyncSourceListener() {
		return listener;
	}

	/**
	 * Sets The sync source listener. Will override any existing listener.
	 * 
	 * @param listener
	 *            The listener to use.
	 */
	protected void setSyncSourceListener(ISyncSourceListener listener) {
		this.listener = listener;
	}

	/**
	 * A convenient way to set the sync source listener like a progress monitor.
	 * 
	 * @param monitor
	 *            The monitor to use.
	 */
	public void setProgressMonitor(IProgressMonitor monitor) {

		ISyncSourceListener listener = new ProgressSyncSourceListener(monitor);
		setSyncSourceListener(listener);
	}

	/**
	 * Gets the flag whether a fetch should be done only, and no changes sent to the destination.
	 * 
	 * @return the fetchOnly - True is fetch only, and destination will not receive any changes what so ever.
	 */
	public boolean isFetchOnly() {
		return fetchOnly;
	}

	/**
	 * Sets whether a fetch should be done only, and no changes sent to the destination.
	 * 
	 * @param fetchOnly
	 *            The fetchOnly to set. True is fetch only, and false means the normal full sync.
	 */
	public void setFetchOnly(boolean fetchOnly) {
		this.fetchOnly = fetchOnly;
	}

	/**
	 * Add listener to track the results of the sync.
	 */
	private void addResultListener() {
		// A fresh result per call; the previous call's result object is not reused.
		result = new SyncResult();
		syncManager.addSyncItemListener(result.getListener());
	}

}

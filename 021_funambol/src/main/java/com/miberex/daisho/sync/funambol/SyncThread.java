package com.miberex.daisho.sync.funambol;

import com.funambol.syncclient.spds.SyncManager;
import com.funambol.syncclient.spds.event.SyncEvent;
import com.funambol.syncclient.spds.event.SyncListener;

/**
 * Runs the SyncManger.sync function in a thread.
 * <p>
 * This allows for canceling and timeout handling.
 * 
 */
public class SyncThread extends Thread {

	/**
	 * 60 * 1000 = 60000 ms, the time allowed before a sync that never connected counts as timed
	 * out.
	 */
	public static final long CONNECTION_TIMEOUT = 60 * 1000; // 60 seconds

	// ~ Inner classes............................................................................

	/**
	 * Watches the sync events for signs of a connection, so that a sync which never connects can be detected as timed
	 * out.
	 */
	private class TimeoutListener implements SyncListener {

		@Override
		public void syncBegin(SyncEvent event) {
			// Both the begin and initialization events reset the start time, so the timeout window
			// starts again from the later of the two.
			syncStart = System.currentTimeMillis();
		}

		@Override
		public void sendInitialization(SyncEvent event) {
			syncStart = System.currentTimeMillis();
		}

		@Override
		public void sendModification(SyncEvent event) {
			// once a modification is received we know that a connection has been established
			connected = true;

		}

		@Override
		public void syncError(SyncEvent event) {
			// Errors, finalization and end also count as connected so that these outcomes are not
			// reported as timeouts.
			connected = true;
		}

		@Override
		public void sendFinalization(SyncEvent event) {
			connected = true;

		}

		@Override
		public void syncEnd(SyncEvent event) {
			connected = true;
		}

	}

	// ~ Instance fields...........................................................................

	/**
	 * Captures the sync events to handle potential server connection timeouts.
	 */
	private final TimeoutListener timeout = new TimeoutListener();

	/**
	 * The engine used to perform sync operations.
	 */
	private final SyncManager syncManager;

	/**
	 * System time in milliseconds when the sync was started.
	 */
	private volatile long syncStart = System.currentTimeMillis();

	/**
	 * Flags whether a connection has actually been established to a server.
	 */
	private volatile boolean connected = false;

	/**
	 * Flags that the sync operation has finished, whether completed or cancelled.
	 */
	private volatile boolean finished = false;

	/**
	 * An exception which occurred at any point in the sync operation which has not been handled.
	 */
	private volatile Exception exception = null;

	/**
	 * Constructor takes the SyncManager to use to do the syncing.
	 * 
	 * @param syncManager
	 *            The sync manager used to do the syncing.
	 */
	public SyncThread(SyncManager syncManager) {
		this.syncManager = syncManager;

		// add timeout handler - if there is no connection to server
		syncManager.addSyncListener(this.timeout);
	}

	/**
	 * Logic to execute when the thread is running.
	 * 
	 * Conducts the sync operation.
	 */
	@Override
	public void run() {

		try {
			syncManager.sync();
		}
		catch (Exception e) {
			// pass any errors onto caller
			this.exception = e;
		}
		finally {
			// Set in finally so the waiting loop in Sync ends whether or not the sync threw.
			this.finished = true;
		}
	}

	/**
	 * Return the exception, if any occurred during the operation.
	 * 
	 * @return The exception encountered by the operation.
	 */
	public Exception getException() {
		return this.exception;
	}

	/**
	 * Interrupts the operation if it's not finished.
	 */
	public void cancel() {
		if (!this.finished) {
			interrupt();
		}
	}

	/**
	 * Gets the flag whether the operation has been interrupted or has completed normally.
	 */
	public boolean isFinished() {
		return this.finished;
	}

	/**
	 * True if no connection has been established within the connection timeout since the sync started.
	 */
	public boolean isTimedOut() {

		// Becomes true only while unconnected and more than CONNECTION_TIMEOUT ms after the last
		// start event, for example 61000 ms with no connection.
		return (!this.connected && (getTimeSinceStart()) > CONNECTION_TIMEOUT);
	}

	/**
	 * Using the start time of the sync, determines how much time has elapsed.
	 * 
	 * @return Time since sync was started in milliseconds.
	 */
	private long getTimeSinceStart() {
		return System.currentTimeMillis() - this.syncStart;
	}
}

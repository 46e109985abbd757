/*
 * Told when a sync starts and stops; SyncFunction calls it on the UI thread.
 */
package com.miberex.daisho.sync.funambol.functions;

public interface ISyncStatusListener {

	void syncStarted();
	
	void syncStopped();
}

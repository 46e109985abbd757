/*
 * Runs note sync for its command, creating one NoteSyncFunction on first use and reusing it for
 * every later run.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.functions.ISyncFunction;
import com.miberex.daisho.sync.funambol.functions.NoteSyncFunction;

public class SyncNotesHandler extends SyncHandler {

	private ISyncFunction function = null;
	
	public ISyncFunction getSyncFunction() {
		if (function == null) {
			function = new NoteSyncFunction();
		}
		return function;
	}

}

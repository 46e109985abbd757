/*
 * Runs contact sync for its command, creating one ContactSyncFunction on first use and reusing it
 * for every later run.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.functions.ContactSyncFunction;
import com.miberex.daisho.sync.funambol.functions.ISyncFunction;

public class SyncContactsHandler extends SyncHandler {
	private ISyncFunction function = null;

	public ISyncFunction getSyncFunction() {
		if (function == null) {
			function = new ContactSyncFunction();
		}
		return function;
	}
}

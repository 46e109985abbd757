/*
 * Data source for fetch-only mode: it reports no local items in any category, so nothing local
 * goes to the server. The listener is ignored and clearing history does nothing.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;

public class FetchOnlyDataSource implements ISyncDataSource {

	@Override
	public void setSyncSourceListener(ISyncSourceListener listener) {
		// No op
	}

	@Override
	public DaishoSyncItem[] getNewSyncItems() {
		// A new empty array on each call, never null.
		return new DaishoSyncItem[0];
	}

	@Override
	public DaishoSyncItem[] getUpdatedSyncItems() {
		return new DaishoSyncItem[0];
	}

	@Override
	public DaishoSyncItem[] getDeletedSyncItems() {
		return new DaishoSyncItem[0];
	}

	@Override
	public DaishoSyncItem[] getUnmodifiedSyncItems() {
		return new DaishoSyncItem[0];
	}

	@Override
	public void clearSyncHistory() {
		// No history to clear in a fetch only source
	}
}

package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;
import com.miberex.daisho.sync.funambol.util.SyncItemAdapter;

import java.util.List;

/**
 * data committer interface
 * 
 */
public interface ISyncDataCommitter {

	/**
	 * commit items to the local database
	 * 
	 * @param items
	 *            the items to commit
	 * @param state
	 *            the state of the items
	 */
	void commitItemsFromServer(List<SyncItemAdapter> items, ESyncItemState state);

	/**
	 * commit local items to the database mapping
	 * 
	 * 
	 * @param items
	 *            the locally modified items to commit
	 * @param state
	 *            the state of the items
	 */
	void commitItemsFromDB(DaishoSyncItem[] items, ESyncItemState state);

	/**
	 * updates current listener
	 * 
	 * @param listener
	 */
	void setSyncSourceListener(ISyncSourceListener listener);
}

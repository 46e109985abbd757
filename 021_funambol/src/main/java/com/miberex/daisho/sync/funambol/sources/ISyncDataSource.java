package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;

/**
 * common data source
 * 
 */
public interface ISyncDataSource {

	/**
	 * obtain new sync items
	 * 
	 * @return new sync items
	 */
	DaishoSyncItem[] getNewSyncItems();

	/**
	 * obtain updated sync items
	 * 
	 * @return updated sync items
	 */
	DaishoSyncItem[] getUpdatedSyncItems();

	/**
	 * obtain deleted sync items
	 * 
	 * @return deleted sync items
	 */
	DaishoSyncItem[] getDeletedSyncItems();

	/**
	 * obtain unmodified sync items
	 * 
	 * @return unmodified sync items
	 */
	DaishoSyncItem[] getUnmodifiedSyncItems();

	/**
	 * updates current listener
	 * 
	 * @param listener
	 */
	void setSyncSourceListener(ISyncSourceListener listener);

	/**
	 * clear sync history. this happens when a slow sync is requested
	 */
	void clearSyncHistory();
}

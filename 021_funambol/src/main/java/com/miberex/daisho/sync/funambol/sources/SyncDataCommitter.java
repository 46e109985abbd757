package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.SyncItemAdapter;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * commits synced incoming and extracted items to the database
 * 
 */
public class SyncDataCommitter extends FetchOnlySyncDataCommitter {

	/**
	 * creates a new instance
	 * 
	 * @param mapHandler
	 * @param mimeType
	 */
	public SyncDataCommitter(final ISyncMapHandler mapHandler, final MimeType mimeType) {
		// The fetch-only committer handles remote items; this subclass also commits local changes
		// to the mappings.
		super(mapHandler, mimeType);
	}

	/**
	 * commits locally modified items to the database mapping
	 * 
	 * @param items
	 *            the items to commit
	 * @param state
	 *            the state of the items
	 */
	public void commitItemsFromDB(final DaishoSyncItem[] items, final ESyncItemState state) {

		switch (state) {
			case UPDATED :
				commitUpdatedLocalObjects(items);
				break;
			case NEW :
				commitNewLocalObjects(items);
				break;
			case DELETED :
				commitDeletedLocalObjects(items);
				break;
		}
	}

	/**
	 * stores sync mappings for objects that are new in the Daisho database
	 * 
	 * @param items
	 *            to commit
	 */
	private void commitNewLocalObjects(final DaishoSyncItem[] items) {

		// notify
		listener.willStoreNewLocalObjects(items.length);

		// stores a new mapping for each of the new items
		for (final DaishoSyncItem item : items) {
			try {

				// the item data
				final SyncItemAdapter adapter = new SyncItemAdapter(item);

				// create a mapping
				final DO_DaishoObject daishoObj = item.getObject();
				// Each new local object gets a new mapping, which is stored as SYNCED together
				// with the sent data as its cache.
				final ISyncItemMapping mapping = mapHandler.createNewMapping(daishoObj, system);

				// store the new mapping
				mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
				mapping.setDataCache(adapter.getData());
				mapping.setDataType(mimeType.mimeType);
				mapHandler.store(mapping);

			}
			catch (final DaishoDB_Exception e) {
				// A database failure only skips this one item, and the listener is still notified
				// below.
				e.printStackTrace();
			}

			// notify
			listener.storedNewLocalObject();
		}
	}

	/**
	 * keeps the sent data of updated local objects as their mappings' cache, as for new objects
	 * 
	 * @param items
	 *            to commit
	 */
	private void commitUpdatedLocalObjects(final DaishoSyncItem[] items) {

		// notify
		listener.willStoreUpdatedLocalObjects(1);

		// the sent data is what the other side now holds: the next merge compares with it
		for (final DaishoSyncItem item : items) {
			try {
				item.getMapping().setDataCache(new SyncItemAdapter(item).getData());
				item.getMapping().setDataType(mimeType.mimeType);
				mapHandler.store(item.getMapping());
			}
			catch (final DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}

		// Always reports exactly one updated object, whatever the number of items.
		listener.storedUpdatedLocalObject();
	}

	/**
	 * deletes the sync mappings of objects that have been deleted in Daisho's DB
	 * 
	 * @param items
	 *            to commit
	 */
	private void commitDeletedLocalObjects(final DaishoSyncItem[] items) {

		// notify
		listener.willStoreDeletedLocalObjects(items.length);

		// delets every deleted item
		for (final DaishoSyncItem item : items) {

			// The mapping is deleted from the DO item's own mapping; one failure does not stop the
			// loop.
			try {
				// the item mapping
				final ISyncItemMapping mapping = item.getMapping();

				// delete the mapping object
				mapHandler.delete(mapping);

			}
			catch (final DaishoDB_Exception e) {
				e.printStackTrace();
			}

			// notify
			listener.storedDeletedLocalObject();
		}
	}
}

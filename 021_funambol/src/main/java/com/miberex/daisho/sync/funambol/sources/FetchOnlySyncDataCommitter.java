/*
 * Stores items received from the server into sync mappings in fetch-only mode, and never sends
 * local changes. commitItemsFromServer dispatches by state: new and updated items go through
 * commitRemoteItem, which finds or creates the mapping by remote key in the current external
 * system, and deleted items are marked DELETED. For new and deleted batches the listener hears the
 * count first and then one callback per item. A database failure on one item is printed and the
 * loop moves on to the next.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;
import com.miberex.daisho.sync.funambol.util.SyncItemAdapter;
import com.miberex.daisho.sync.funambol.util.SyncSourceListenerAdapter;
import com.miberex.daisho.sync.funambol.util.SyncSourceUtil;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

public class FetchOnlySyncDataCommitter implements ISyncDataCommitter {

	/**
	 * Looked up once at construction and used for every remote-key lookup and every new mapping.
	 */
	protected final DO_ExternalSystem system = SyncSourceUtil
			.getExternalSystem();
	protected final ISyncMapHandler mapHandler;
	protected final MimeType mimeType;
	/**
	 * Starts as an adapter, so the commit methods can call it even when setSyncSourceListener is
	 * never used.
	 */
	protected ISyncSourceListener listener = new SyncSourceListenerAdapter();

	public FetchOnlySyncDataCommitter(ISyncMapHandler mapHandler,
			MimeType mimeType) {
		this.mapHandler = mapHandler;
		this.mimeType = mimeType;
	}

	@Override
	public void setSyncSourceListener(ISyncSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void commitItemsFromServer(List<SyncItemAdapter> items,
			ESyncItemState updateNum) {
		switch (updateNum) {
		case UPDATED:
			commitUpdatedRemoteItems(items);
			break;
		case NEW:
			commitNewRemoteItems(items);
			break;
		case DELETED:
			commitDeletedRemoteItems(items);
			break;
		// SYNCHRONIZED items land here.
		default:
			// Synchronized items need no storing
			break;
		}
	}

	@Override
	public void commitItemsFromDB(DaishoSyncItem[] items, ESyncItemState state) {
		// Nothing is sent to the server in fetch only mode
	}

	private void commitNewRemoteItems(List<SyncItemAdapter> newRemoteItems) {
		listener.willStoreNewRemoteItems(newRemoteItems.size());
		for (SyncItemAdapter item : newRemoteItems) {
			commitRemoteItem(item);
			// The per-item callback fires even when storing failed, because commitRemoteItem
			// catches the database error itself.
			listener.storedNewRemoteItem();
		}
	}

	private void commitUpdatedRemoteItems(
			List<SyncItemAdapter> updatedRemoteItems) {
		listener.willStoreNewRemoteItems(updatedRemoteItems.size());
		for (SyncItemAdapter item : updatedRemoteItems) {
			commitRemoteItem(item);
			listener.storedUpdatedRemoteItem();
		}
	}

	private void commitRemoteItem(SyncItemAdapter item) {
		try {
			ISyncItemMapping mapping = mapHandler.getMapItemWithRemoteKey(
					item.getKey(), system);
			// An unknown remote key creates a NEW mapping whose data goes to the data cache, not
			// the updated cache.
			if (mapping == null) {
				// Is New Remote
				mapping = mapHandler.createNewMapping(item.getKey(), system);
				mapping.setDataCache(item.getData());
				mapping.setState(ISyncItemMapping.SyncMapState.NEW);
			} else if (mapping.isIgnored()) {
				switch (mapping.getState()) {
				case SYNCED:
					// Item has been edited
					mapping.setState(ISyncItemMapping.SyncMapState.UPDATED);
					mapping.setIgnored(false);
					mapping.setUpdatedDataCache(item.getData());
					mapping.setState(ISyncItemMapping.SyncMapState.UPDATED);
					mapping.setUpdatedDataCache(item.getData());
					break;
				case NEW:
					// The item is already new, ignored data can become the new
					// current data
					mapping.setDataCache(item.getData());
					mapping.setUpdatedDataCache(null);
					break;
				case UPDATED:
					// Item has already been edited
					mapping.setUpdatedDataCache(item.getData());
					break;
				case DELETED:
					// Deleted item comes back as updated
					mapping.setState(ISyncItemMapping.SyncMapState.UPDATED);
					mapping.setUpdatedDataCache(item.getData());
					break;
				default:
					break;
				}
			} else {
				mapping.setUpdatedDataCache(item.getData());
				mapping.setState(ISyncItemMapping.SyncMapState.UPDATED);
			}
			// The data type is rewritten on every store, so NoteConverter.getNote later chooses
			// its parser from this committer's mime type.
			mapping.setDataType(mimeType.mimeType);
			mapHandler.store(mapping);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	private void commitDeletedRemoteItems(List<SyncItemAdapter> deletedItems) {
		listener.willStoreDeletedRemoteItems(deletedItems.size());
		for (SyncItemAdapter item : deletedItems) {
			try {
				ISyncItemMapping mapping = mapHandler.getMapItemWithRemoteKey(
						item.getKey(), system);
				// An unknown remote key is skipped without creating a mapping. A known one is
				// marked DELETED whatever its ignored flag, with both data caches left in place.
				if (mapping != null) {
					// Item has been deleted remotely
					mapping.setState(ISyncItemMapping.SyncMapState.DELETED);
					mapHandler.store(mapping);
				}
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
			listener.storedDeletedRemoteItem();
		}
	}
}

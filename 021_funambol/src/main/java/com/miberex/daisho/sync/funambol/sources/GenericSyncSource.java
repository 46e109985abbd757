package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.sync.funambol.Sync;
import com.miberex.daisho.sync.funambol.prefs.SyncMode;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.util.AlertCode;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;
import com.miberex.daisho.sync.funambol.util.SyncItemAdapter;
import com.miberex.tools.Debug;
import com.funambol.syncclient.spds.SyncException;
import com.funambol.syncclient.spds.engine.SyncItem;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * a Funambol syncsource general implementation
 * 
 */
public abstract class GenericSyncSource extends AbstractSyncSource {

	private final Logger log = Logger.getLogger(GenericSyncSource.class);

	// receives changes callbacks
	private final ISyncSourceListener listener = Sync.getInstance().getSyncSourceListener();

	/**
	 * Remote changes are only collected here while the server sends them; they are applied to the
	 * local database later, in commitSync.
	 */
	protected final ArrayList<SyncItemAdapter> newRemoteSyncItems = new ArrayList<SyncItemAdapter>();
	protected final ArrayList<SyncItemAdapter> updatedRemoteSyncItems = new ArrayList<SyncItemAdapter>();
	protected final ArrayList<SyncItemAdapter> deletedRemoteSyncItems = new ArrayList<SyncItemAdapter>();

	// the local changes
	protected DaishoSyncItem[] newItems = null;
	/**
	 * Each local change array stays null until its first fetch and is then cached, so the data
	 * source is queried once per sync.
	 */
	protected DaishoSyncItem[] updatedItems = null;
	protected DaishoSyncItem[] deletedItems = null;
	protected DaishoSyncItem[] unmodifiedItems = null;

	/**
	 * Guards the receivingChanges notification so it fires once, on the first remote add, update
	 * or delete.
	 */
	private boolean startedReceiving = false;

	/**
	 * gets the data source to extract local changes
	 * 
	 * @return the data source
	 */
	protected abstract ISyncDataSource getDataSource();

	/**
	 * gets the committer to commit local and remote changes
	 * 
	 * @return the committer
	 */
	protected abstract ISyncDataCommitter getDataCommitter();

	/**
	 * increments the global sync update number in the device
	 */
	protected abstract void incrementUpdateNumber();

	/**
	 * gets the sync config
	 * 
	 * @return the config
	 */
	protected abstract SyncSourceConfig getConfig();

	@Override
	public void beginSync(final int alertCode) throws SyncException {

		// Translates the numeric alert from the engine into the named AlertCode used in the
		// slow-sync test below.
		final AlertCode alert = AlertCode.getAlertCode(alertCode);
		log.debug("beginSync(" + alert + ")");
		listener.beginSync(alertCode);

		// if slow sync is requested
		if (alert == AlertCode.SLOW) {
			// A slow sync drops the local sync history, so every item is exchanged again instead
			// of only the changes.
			getDataSource().clearSyncHistory();

			// reset the sync source config to do two-ways sync
			final SyncSourceConfig config = getConfig();
			// The mode is forced back to two-way and the sync counter is reset so the next run
			// starts from a clean state. The fetch mark stays: the wizard's apply sends only what
			// changed before its fetch, not what the fetch brought in.
			config.setSyncMode(SyncMode.TWOWAY);
			config.resetLastSyncCount();
		}
	}

	@Override
	public SyncItem[] getAllSyncItems(final Principal principal) throws SyncException {

		log.debug("getAllSyncItems(principal:" + principal + ")");

		// The unmodified items are fetched first, but all four sets are cached, so the commit
		// later sees the same arrays.
		final SyncItem[] unmodifiedItems = getUnmodifiedSyncItems();
		final SyncItem[] newItems = getNewSyncItems(null, null);
		final SyncItem[] updatedItems = getUpdatedSyncItems(null, null);
		final SyncItem[] deletedItems = getDeletedSyncItems(null, null);

		// Order of the result is unmodified, new, updated, deleted; for example 3, 1, 2 and 0
		// items give 6 items.
		final SyncItem[] allItems = combineArrays(unmodifiedItems, newItems, updatedItems, deletedItems);
		log.debug("found " + allItems.length + " TOTAL items");

		return allItems;
	}

	/**
	 * Concatenates the arrays in argument order; every array must be non-null, because its length
	 * is read.
	 */
	private SyncItem[] combineArrays(final SyncItem[]... arrays) {

		int size = 0;
		for (final SyncItem[] array : arrays) {
			size += array.length;
		}

		final SyncItem[] combined = new SyncItem[size];
		int index = 0;
		for (final SyncItem[] array : arrays) {
			for (final SyncItem element : array) {
				combined[index] = element;
				index++;
			}
		}
		return combined;
	}

	@Override
	public SyncItem[] getNewSyncItems(final Principal principal, final Date lastSync) throws SyncException {

		log.debug("getNewSyncItems(principal:" + principal + ", " + lastSync + ")");

		// The data source is asked only once; later calls, including those from getAllSyncItems,
		// return the cached array.
		if (newItems == null) {
			newItems = getDataSource().getNewSyncItems();
			log.debug("found " + newItems.length + " NEW items");
		}

		return newItems;
	}

	@Override
	public SyncItem[] getUpdatedSyncItems(final Principal principal, final Date lastSync) throws SyncException {

		log.debug("getUpdatedSyncItems(principal:" + principal + ", " + lastSync + ")");

		if (updatedItems == null) {
			updatedItems = getDataSource().getUpdatedSyncItems();
			log.debug("found " + updatedItems.length + " UPDATED items");
		}

		return updatedItems;
	}

	@Override
	public SyncItem[] getDeletedSyncItems(final Principal principal, final Date lastSync) throws SyncException {

		log.debug("getDeletedSyncItems(principal:" + principal + ", " + lastSync + ")");

		if (deletedItems == null) {
			deletedItems = getDataSource().getDeletedSyncItems();
			log.debug("found " + deletedItems.length + " DELETED items");
		}

		// Fires on every call, even when the cached array is returned, so the listener can see
		// sendingChanges more than once.
		listener.sendingChanges();

		return deletedItems;
	}

	private SyncItem[] getUnmodifiedSyncItems() {

		if (unmodifiedItems == null) {
			unmodifiedItems = getDataSource().getUnmodifiedSyncItems();
			log.debug("found " + unmodifiedItems.length + " UNMODIFIED items");
		}

		return unmodifiedItems;
	}

	@Override
	public SyncItem setSyncItem(final Principal principal, final SyncItem syncItem) throws SyncException {

		// The key is read before anything else, so the item and its key must be non-null.
		log.debug("setSyncItem(principal:" + principal + ", syncItem:" + syncItem.getKey().getKeyAsString() + ")");

		// notify the listener once that remote changes are being received
		if (!startedReceiving) {
			startedReceiving = true;
			listener.receivingChanges();
		}

		// get the change state
		final char state = syncItem.getState();

		// The adapter is built before the state test, so an item in any state is wrapped and
		// logged.
		final SyncItemAdapter adapter = new SyncItemAdapter(syncItem);
		if (Debug.isDebug()) {
			log.debug("\n" + adapter.getData() + "\n");
		}

		// switch for each state
		switch (state) {
			// Only the states 'N' and 'U' are stored; an item with any other state is returned
			// without being collected.
			case 'N' :
				// store this new item in the collection holder
				newRemoteSyncItems.add(adapter);
				listener.receivedNewItem();
				break;
			case 'U' :
				// store this updated object in the collection holder
				updatedRemoteSyncItems.add(adapter);
				listener.receivedUpdatedItem();
				break;
		}

		// The item passed in is handed back to the engine unchanged.
		return syncItem;
	}

	@Override
	public void removeSyncItem(final Principal principal, final SyncItem syncItem) throws SyncException {

		log.debug("removeSyncItem(principal:" + principal + ", syncItem:" + syncItem.getKey().getKeyAsString() + ")");

		// notify the listener once that remote changes are being received
		if (!startedReceiving) {
			startedReceiving = true;
			listener.receivingChanges();
		}

		final SyncItemAdapter adapter = new SyncItemAdapter(syncItem);

		// Deletions need no state check; every removed item is queued for the remote delete
		// commit.
		deletedRemoteSyncItems.add(adapter);
		listener.receivedDeletedItem();
	}

	@Override
	public void commitSync() throws SyncException {

		log.debug("commitSync()");

		final ISyncDataCommitter committer = getDataCommitter();
		committer.setSyncSourceListener(listener);

		// if only fetching, there are no local changes to commit;
		// only the remote changes are applied to local
		// which is done below
		if (!isFetchOnly()) {

			// Local commits come first and, when they run, are followed by incrementUpdateNumber
			// before any remote change is applied.
			listener.committingLocalChages();

			// committing new local objects (updating mapping table)
			commitNewLocalObjects(committer);

			// committing updated local objects (updating mapping table)
			commitUpdatedLocalObjects(committer);

			// committing deleted local objects (updating mapping table)
			commitDeletedLocalObjects(committer);

			// increment the sync counter
			incrementUpdateNumber();
		}

		// commit the new remote changes to local
		listener.committingRemoteChanges();

		// committing new remote objects
		commitNewRemoteItems(committer);

		// committing updated remote objects
		commitUpdatedRemoteItems(committer);

		// committing deleted remote objects
		commitDeletedRemoteItems(committer);
	}

	private void commitNewLocalObjects(final ISyncDataCommitter committer) {
		// Uses the cached newItems array, which is null unless getNewSyncItems ran earlier in this
		// sync.
		committer.commitItemsFromDB(newItems, ESyncItemState.NEW);
	}

	private void commitUpdatedLocalObjects(final ISyncDataCommitter committer) {
		committer.commitItemsFromDB(updatedItems, ESyncItemState.UPDATED);
	}

	private void commitDeletedLocalObjects(final ISyncDataCommitter committer) {
		committer.commitItemsFromDB(deletedItems, ESyncItemState.DELETED);
	}

	/**
	 * commits the NEW remote items to the database
	 * 
	 * @param committer
	 */
	private void commitNewRemoteItems(final ISyncDataCommitter committer) {
		// Uses getDataCommitter() rather than the parameter; both give the same instance in
		// NoteSyncSource, which caches its committer.
		getDataCommitter().commitItemsFromServer(newRemoteSyncItems, ESyncItemState.NEW);
	}

	/**
	 * commits the UPDATED remote items to the database
	 * 
	 * @param committer
	 */
	private void commitUpdatedRemoteItems(final ISyncDataCommitter committer) {
		getDataCommitter().commitItemsFromServer(updatedRemoteSyncItems, ESyncItemState.UPDATED);
	}

	/**
	 * commits the DELETED remote items to the database
	 * 
	 * @param committer
	 */
	private void commitDeletedRemoteItems(final ISyncDataCommitter committer) {
		getDataCommitter().commitItemsFromServer(deletedRemoteSyncItems, ESyncItemState.DELETED);
	}
}

/*
 * Progress callbacks for one sync run: the start, gathering local changes, sending and receiving,
 * committing local and remote changes, and finishing. Counted phases come in pairs: a will call
 * gives the total and is followed by one call per item; SyncDataSource drives the willGet and got
 * pairs this way.
 */
package com.miberex.daisho.sync.funambol.util;

public interface ISyncSourceListener
{
	void beginSync(int startCount);

	void willGetNewItems(int count);
	void gotNewItem();

	void willGetUpdatedItems(int count);
	void gotUpdatedItem();

	void willGetDeletedItems(int count);
	void gotDeletedItem();

	void sendingChanges();
	void receivingChanges();

	void receivedNewItem();

	void receivedUpdatedItem();

	void receivedDeletedItem();

	void committingLocalChages();

	void willStoreNewLocalObjects(int count);
	void storedNewLocalObject();

	void willStoreUpdatedLocalObjects(int count);
	void storedUpdatedLocalObject();

	void willStoreDeletedLocalObjects(int count);
	void storedDeletedLocalObject();

	void committingRemoteChanges();

	void willStoreNewRemoteItems(int count);
	void storedNewRemoteItem();

	void willStoreUpdatedRemoteItems(int count);
	void storedUpdatedRemoteItem();

	void willStoreDeletedRemoteItems(int count);
	void storedDeletedRemoteItem();

	void finishedCommitting();
}

/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * Hears the items a sync session moves.
 */
package com.funambol.syncclient.spds.event;

public interface SyncItemListener {

	void itemAddedByServer(SyncItemEvent event);

	void itemUpdatedByServer(SyncItemEvent event);

	void itemDeletedByServer(SyncItemEvent event);

	void itemAddedByClient(SyncItemEvent event);

	void itemUpdatedByClient(SyncItemEvent event);

	void itemDeletedByClient(SyncItemEvent event);
}

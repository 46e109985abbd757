/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * Hears the steps of a sync session.
 */
package com.funambol.syncclient.spds.event;

public interface SyncListener {

	void syncBegin(SyncEvent event);

	void sendInitialization(SyncEvent event);

	void sendModification(SyncEvent event);

	void sendFinalization(SyncEvent event);

	void syncEnd(SyncEvent event);

	void syncError(SyncEvent event);
}

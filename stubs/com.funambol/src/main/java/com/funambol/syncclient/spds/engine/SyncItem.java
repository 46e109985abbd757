/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * One item exchanged in a sync.
 */
package com.funambol.syncclient.spds.engine;

public interface SyncItem {

	char STATE_NEW = 'N';
	char STATE_UPDATED = 'U';
	char STATE_DELETED = 'D';

	SyncItemKey getKey();

	char getState();

	SyncItemProperty getProperty(String name);

	SyncSource getSyncSource();
}

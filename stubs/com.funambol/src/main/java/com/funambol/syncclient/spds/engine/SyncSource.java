/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * A client-side source of items (contacts, events ...) that the engine syncs.
 */
package com.funambol.syncclient.spds.engine;

import java.security.Principal;
import java.util.Date;

import com.funambol.syncclient.spds.SyncException;

public interface SyncSource {

	String getName();

	String getSourceURI();

	String getType();

	void beginSync(int alertCode) throws SyncException;

	SyncItem[] getAllSyncItems(Principal principal) throws SyncException;

	SyncItem[] getNewSyncItems(Principal principal, Date since) throws SyncException;

	SyncItem[] getUpdatedSyncItems(Principal principal, Date since) throws SyncException;

	SyncItem[] getDeletedSyncItems(Principal principal, Date since) throws SyncException;

	SyncItem setSyncItem(Principal principal, SyncItem syncItem) throws SyncException;

	void removeSyncItem(Principal principal, SyncItem syncItem) throws SyncException;

	void commitSync() throws SyncException;
}

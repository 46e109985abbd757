/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * An item sent by the client or received from the server.
 */
package com.funambol.syncclient.spds.event;

public class SyncItemEvent {

	private final String sourceUri;
	private final Object itemKey;

	public SyncItemEvent(String sourceUri, Object itemKey) {
		this.sourceUri = sourceUri;
		this.itemKey = itemKey;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public Object getItemKey() {
		return itemKey;
	}
}

/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * The key of a sync item.
 */
package com.funambol.syncclient.spds.engine;

public class SyncItemKey {

	private final Object keyValue;

	public SyncItemKey(Object keyValue) {
		this.keyValue = keyValue;
	}

	public Object getKeyValue() {
		return keyValue;
	}

	public String getKeyAsString() {
		return keyValue == null ? null : String.valueOf(keyValue);
	}
}

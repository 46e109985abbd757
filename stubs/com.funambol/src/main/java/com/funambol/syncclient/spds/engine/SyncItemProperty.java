/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * A named value of a sync item ("TYPE", "FORMAT", "BINARY_CONTENT").
 */
package com.funambol.syncclient.spds.engine;

public class SyncItemProperty {

	private final String name;
	private final Object value;

	public SyncItemProperty(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}

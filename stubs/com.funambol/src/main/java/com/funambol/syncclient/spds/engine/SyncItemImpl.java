/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * The plain sync item.
 */
package com.funambol.syncclient.spds.engine;

import java.util.HashMap;
import java.util.Map;

public class SyncItemImpl implements SyncItem {

	private SyncSource syncSource;
	private final SyncItemKey key;
	private char state;
	private final Map<String, SyncItemProperty> properties = new HashMap<String, SyncItemProperty>();

	public SyncItemImpl(SyncSource syncSource, Object key) {
		this(syncSource, key, STATE_NEW);
	}

	public SyncItemImpl(SyncSource syncSource, Object key, char state) {
		this.syncSource = syncSource;
		this.key = new SyncItemKey(key);
		this.state = state;
	}

	public SyncItemKey getKey() {
		return key;
	}

	public char getState() {
		return state;
	}

	public void setState(char state) {
		this.state = state;
	}

	public SyncItemProperty getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(SyncItemProperty property) {
		properties.put(property.getName(), property);
	}

	public SyncSource getSyncSource() {
		return syncSource;
	}

	public void setSyncSource(SyncSource syncSource) {
		this.syncSource = syncSource;
	}
}

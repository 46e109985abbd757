/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * One node of the client's configuration tree: named values and child nodes, kept in memory.
 */
package com.funambol.syncclient.spdm;

import java.util.LinkedHashMap;
import java.util.Map;

public class ManagementNode {

	private final String name;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, ManagementNode> children = new LinkedHashMap<String, ManagementNode>();

	public ManagementNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized Object getValue(String key) throws DMException {
		return values.get(key);
	}

	public synchronized void setValue(String key, Object value) throws DMException {
		values.put(key, value);
	}

	/** The child node of that name, made when missing. */
	public synchronized ManagementNode getChildNode(String childName) {
		ManagementNode child = children.get(childName);
		if (child == null) {
			child = new ManagementNode(childName);
			children.put(childName, child);
		}
		return child;
	}

	public synchronized ManagementNode[] getChildren() {
		return children.values().toArray(new ManagementNode[children.size()]);
	}

	public synchronized void removeChildren() {
		children.clear();
	}
}

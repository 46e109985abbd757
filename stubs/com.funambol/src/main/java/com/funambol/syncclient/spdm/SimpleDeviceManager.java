/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * Access to the client's configuration tree (one tree per program run).
 */
package com.funambol.syncclient.spdm;

public class SimpleDeviceManager {

	private static final SimpleDeviceManager instance = new SimpleDeviceManager();

	private final ManagementNode root = new ManagementNode("");

	public static SimpleDeviceManager getDeviceManager() {
		return instance;
	}

	/** The node at a path such as "spds/syncml", made when missing. */
	public ManagementNode getManagementTree(String path) {
		ManagementNode node = root;
		for (String part : path.split("/")) {
			if (part.length() > 0) {
				node = node.getChildNode(part);
			}
		}
		return node;
	}
}

/*
 * Serializable record of one node that the admin interface returns from getNode, getNodes,
 * getNodesForUser and getNodesForLicense and accepts in editNode. It carries the node ID, the OTP
 * flag, JXTA ID, owner and bound license as plain fields with getters and setters.
 */
package com.miberex.daisho.activation.admin.client.data;

import java.io.Serializable;

public class NodeData implements Serializable {
	private static final long serialVersionUID = -7370058066376163664L;

	private String nodeID;
	private boolean needsOTP;
	private String jxtaID;
	private String owner;
	/**
	 * A plain String with no reference to a LicenseData object.
	 */
	private String boundToLicense;

	public String getNodeID() {
		return nodeID;
	}
	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}
	public boolean isNeedsOTP() {
		return needsOTP;
	}
	public void setNeedsOTP(boolean needsOTP) {
		this.needsOTP = needsOTP;
	}
	public String getJxtaID() {
		return jxtaID;
	}
	public void setJxtaID(String jxtaID) {
		this.jxtaID = jxtaID;
	}
	/**
	 * Static, so it reports the class's serialization UID rather than any node's state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getBoundToLicense() {
		return boundToLicense;
	}
	public void setBoundToLicense(String boundToLicense) {
		this.boundToLicense = boundToLicense;
	}
	
	
}

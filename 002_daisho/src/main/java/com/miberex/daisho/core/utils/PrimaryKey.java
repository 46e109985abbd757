package com.miberex.daisho.core.utils;

/**
 * The key of a stored object: the node that created it and its id on that node. Mutable, as
 * DA_Key updates its key in place; compared by value.
 */
public class PrimaryKey {

	/**
	 * The key of an object not stored yet. Shared, so it must not be changed.
	 */
	public static final PrimaryKey PLACE_HOLDER = new PrimaryKey(-1, -1);

	private long nodeId;
	private long localObjId;

	public PrimaryKey(long nodeId, long localObjId) {
		this.nodeId = nodeId;
		this.localObjId = localObjId;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public long getLocalObjId() {
		return localObjId;
	}

	public void setLocalObjId(long localObjId) {
		this.localObjId = localObjId;
	}

	public boolean isPlaceHolder() {
		// Compares values, not identity, so a key set to -1 and -1 also counts as a place holder.
		return nodeId == PLACE_HOLDER.nodeId && localObjId == PLACE_HOLDER.localObjId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PrimaryKey)) {
			return false;
		}
		PrimaryKey other = (PrimaryKey) obj;
		return nodeId == other.nodeId && localObjId == other.localObjId;
	}

	@Override
	public int hashCode() {
		// Hashed by value while mutable: changing a key held in a HashSet or HashMap loses it
		// there.
		return 31 * Long.hashCode(nodeId) + Long.hashCode(localObjId);
	}

	/**
	 * "nodeId:localObjId", e.g. "1:42"; the drag and drop code splits it on the colon.
	 */
	@Override
	public String toString() {
		return nodeId + ":" + localObjId;
	}
}

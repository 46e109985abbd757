package com.miberex.daisho.sync.funambol.sources;

/**
 * Additional state denoting what the new state of an item will be
 */
public enum ESyncItemState {
	/** Synchronized within both client and server */
	SYNCHRONIZED('S'),
	/** Updated within the server */
	UPDATED('U'),
	/** New within the server */
	NEW('N'),
	/** Deleted from the server */
	DELETED('D');

	/**
	 * Single-character code for the state, for example 'U' for UPDATED.
	 */
	public final char syncItemState;

	private ESyncItemState(char c) {
		this.syncItemState = c;
	}
}

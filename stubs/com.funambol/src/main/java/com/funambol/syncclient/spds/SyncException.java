/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * A sync failed.
 */
package com.funambol.syncclient.spds;

public class SyncException extends Exception {
	private static final long serialVersionUID = 1L;

	public SyncException(String message) {
		super(message);
	}

	public SyncException(String message, Throwable cause) {
		super(message, cause);
	}
}

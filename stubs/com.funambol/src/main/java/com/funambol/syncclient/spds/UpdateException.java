/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * A kind of sync failure.
 */
package com.funambol.syncclient.spds;

public class UpdateException extends SyncException {
	private static final long serialVersionUID = 1L;

	public UpdateException(String message) {
		super(message);
	}
}

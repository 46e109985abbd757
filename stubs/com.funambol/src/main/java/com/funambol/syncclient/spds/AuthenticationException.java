/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * A kind of sync failure.
 */
package com.funambol.syncclient.spds;

public class AuthenticationException extends SyncException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * The device manager (configuration tree) failed.
 */
package com.funambol.syncclient.spdm;

public class DMException extends Exception {
	private static final long serialVersionUID = 1L;

	public DMException(String message) {
		super(message);
	}
}

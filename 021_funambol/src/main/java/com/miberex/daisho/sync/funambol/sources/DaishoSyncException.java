/*
 * Unchecked exception that lets database or conversion failures travel through the sync code
 * without being declared.
 */
package com.miberex.daisho.sync.funambol.sources;

public class DaishoSyncException extends RuntimeException {

	private static final long serialVersionUID = -5180701275260015023L;

	public DaishoSyncException(String message) {
		super(message);
	}

	public DaishoSyncException(String message, Throwable cause) {
		super(message, cause);
	}

	public DaishoSyncException(Throwable cause) {
		super(cause);
	}
}

/*
 * Checked exception for an unusable version string; the message appends the rejected string.
 */
package com.miberex.daisho.version;

public class InvalidVersionException extends Exception {

	private static final long serialVersionUID = -5426711278067366729L;

	public InvalidVersionException(String version) {
		super("Invalid Version: " + version);
	}

}

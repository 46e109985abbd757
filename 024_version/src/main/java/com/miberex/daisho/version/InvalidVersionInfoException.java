/*
 * Checked exception for a VersionInfo that fails validation; the message embeds that object's
 * toString text.
 */
package com.miberex.daisho.version;

public class InvalidVersionInfoException extends Exception {

	private static final long serialVersionUID = 987515480595967382L;

	public InvalidVersionInfoException(VersionInfo versionInfo) {
		super("Invalid VersionInfo: " + versionInfo);
	}
}

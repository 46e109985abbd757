/*
 * vCard versions, each printed as its number text, for example v30 as "3.0".
 */
package com.miberex.daisho.v.card.prefs;

public enum VCardVersion {
	v40("4.0"),
	v30("3.0"),
	v21("2.1");
	
	private final String value;
	
	VCardVersion(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
	
	public static VCardVersion[] getVersions() {
		// Builds a new array on each call, holding only v21.
		return new VCardVersion[] {v21};
	}
	
	public static VCardVersion toVCardVersion(String string) {
		return v21;
	}
}

/*
 * Pairs each folder attribute constant with the attribute string it carries, read back through
 * getAttr.
 */
package com.miberex.daisho.email.imap.attributes;

public enum FolderAttributes {
	NOSELECTION("NoSelect"); //$NON-NLS-1$

	private String attr;

	FolderAttributes(String attr) {
		this.attr = attr;
	}

	public String getAttr() {
		return attr;
	}
}

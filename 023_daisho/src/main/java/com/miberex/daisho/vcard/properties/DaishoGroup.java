/*
 * Keeps the group name it was created with in a package-visible field.
 */
package com.miberex.daisho.vcard.properties;

import net.fortuna.ical4j.vcard.Group;

public class DaishoGroup extends Group {

	private static final long serialVersionUID = -8217066598976773150L;

	final String name;

	public DaishoGroup(String name) {
		super(name);
		this.name = name;
	}




}

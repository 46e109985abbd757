/*
 * Holds a ROLE as plain text, decoded when built from a Role; getRole calls setCodec on the text,
 * encodes it into a new Role and attaches codec parameters.
 */
package com.miberex.daisho.vcard.adapter;

import net.fortuna.ical4j.vcard.property.Role;

public class RoleAdapter extends PropertyAdapter {
	final String role;

	public RoleAdapter(final Role role) {
		super(role);
		this.role = decode(role.getValue());
	}

	public RoleAdapter(final String role) {
		this.role = role;
	}

	public String getRoleString() {
		return this.role;
	}

	public Role getRole() {
		setCodec(this.role);
		final Role r = new Role(encode(this.role));
		setCodecParameters(r);
		return r;
	}
}

/*
 * Wraps an EMAIL property or a plain address. containsParameter checks a bare HOME parameter or a
 * HOME inside a TYPE list.
 */
package com.miberex.daisho.vcard.adapter;

import com.miberex.daisho.vcard.parameters.TypeV21;

import net.fortuna.ical4j.vcard.property.Email;

/**
 * Holds an e-mail address and tells whether the EMAIL is typed HOME.
 */
public class EmailAdapter extends PropertyAdapter {
	final Email email;
	final String address;

	public EmailAdapter(final Email email) {
		super(email);
		this.email = email;
		// Decoded with the codec that the property's parameters name.
		this.address = decode(email.getValue());
	}

	public EmailAdapter(final String address) {
		// Built from a string, the address is stored and wrapped as given, with no encoding step.
		this.email = new Email(address);
		this.address = address;
	}

	public String getEmailAddress() {
		return this.address;
	}

	public Email getEmail() {
		return this.email;
	}

	public boolean isHome() {
		return containsParameter(this.email, TypeV21.HOME.getValue());
	}
}

/*
 * MAILER property that holds and returns a fixed string value.
 */
package com.miberex.daisho.vcard.properties;

import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.Property;

public class Mailer extends Property {

	private static final long serialVersionUID = 4352798500998182585L;

	final String value;
	
	public Mailer(String value) {
		super(Id.MAILER);
		this.value = value;
	}
	
	@Override
	public String getValue() {
		return value;
	}

	
	@Override
	public void validate() throws ValidationException {
		
	}

}

/*
 * SEX property whose text value is the numeric code of its Type.
 */
package com.miberex.daisho.vcard.properties;

import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.Property;

public class Sex extends Property {

	private static final long serialVersionUID = 3604832336834279432L;

	
	/**
	 * Each constant maps to its numeric code, so 9 stands for NOT_APPLICABLE and there are no
	 * codes 3 to 8.
	 */
	public enum Type {
		
		UNKNOWN(0),
		MALE(1),
		FEMALE(2),
		NOT_APPLICABLE(9);
		
		final int value;
		private Type(int value) {
			this.value = value;
		}
	}
	
	final Type type;
	public Sex(Type value) {
		super("SEX");
		type = value;
	}

	
	/**
	 * FEMALE, for example, yields "2".
	 */
	@Override
	public String getValue() {
		return(String.valueOf(type.value));
	}

	@Override
	public void validate() throws ValidationException {
	}

}

/*
 * Property with an arbitrary name and a fixed string value. It copies the given parameters into
 * the library's parameter list.
 */
package com.miberex.daisho.vcard.properties;

import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;

public class GenericProperty extends Property {

	private static final long serialVersionUID = -8554324633979564502L;
	
	
	private final String name;
	private final String value;
	
	public GenericProperty(String name, String value, Parameter... params) {
		this(null, name, value, params);
	}

	public GenericProperty(Group group, String name, String value, Parameter... params) {
		// the library writes extended names with their "X-" prefix itself
		super(group, name.startsWith("X-") ? name.substring(2) : name);
		this.value = value;
		// Keeps the full name, including any "X-" prefix, for getExtendedName, while the
		// superclass gets the stripped one.
		this.name = name;

		for(Parameter param : params){
			getParameters().add(param);
		}
	}


	public String getExtendedName() {
		return(name);
	}

	
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void validate() throws ValidationException {

	}

}

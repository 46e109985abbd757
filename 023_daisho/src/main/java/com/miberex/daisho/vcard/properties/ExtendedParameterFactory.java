/*
 * Parameter factory that turns a value string into a vCard 2.1 TYPE constant; unrecognised values
 * give null.
 */
package com.miberex.daisho.vcard.properties;

import com.miberex.daisho.vcard.parameters.TypeV21;

import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.ParameterFactory;

public class ExtendedParameterFactory implements ParameterFactory<Parameter> {

	final String name;
	
	
	public ExtendedParameterFactory(String name) {
		this.name = name;
	}


	@Override
	public Parameter createParameter(String value) {
		return(TypeV21.getType(value));
	}

}

/*
 * Property factory for one extended property name. Every value it parses becomes a GenericProperty
 * carrying that name, the value string and the given parameters.
 */
package com.miberex.daisho.vcard.properties;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.List;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.PropertyFactory;

import org.apache.commons.codec.DecoderException;

public class ExtendedPropertyFactory implements PropertyFactory<Property> {

	final String extendedName;
	
	public ExtendedPropertyFactory(String extendedName) {
		this.extendedName = extendedName;
	}

	/**
	 * Delegates with a null group.
	 */
	@Override
	public Property createProperty(List<Parameter> parameters, String value) throws URISyntaxException, ParseException, DecoderException {
		return(createProperty(null, parameters, value));
	}
	
	public Property createProperty(Group group, List<Parameter> parameters, String value) throws URISyntaxException, ParseException, DecoderException {
		// The empty array serves as the toArray type template. Null parameters leave the property
		// without any parameters.
		Parameter[] params = new Parameter[]{};
		if(parameters != null){
			params = parameters.toArray(params);
		}
		return(new GenericProperty(group, extendedName, value, params));
	}

}

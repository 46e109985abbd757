/*
 * Makes CHARSET parameters for the ical4j vCard parser and registers itself under both upper- and
 * lower-case parameter names.
 */
package com.miberex.daisho.vcard.parameters;

import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.ParameterFactory;
import net.fortuna.ical4j.vcard.ParameterFactoryRegistry;

public class CharsetFactory implements ParameterFactory<Parameter> {

	public final static String CHARSET = "CHARSET";
	
	/**
	 * Matching is case-sensitive: "UTF-8" and "ISO-8859-1" return the shared constants, while any
	 * other spelling, such as "utf-8", gets a new Charset holding the raw value.
	 */
	@Override
	public Charset createParameter(String value) {
		if(value.equals("UTF-8")){
			return(Charset.UTF_8);
		}else if(value.equals("ISO-8859-1")){
			return(Charset.ISO_8859_1);
		}
		return(new Charset(value));
	}

	/**
	 * Registers a single factory instance under "CHARSET" and "charset", so the parameter name
	 * works in either case.
	 */
	public static void register(ParameterFactoryRegistry parameterRegistry) {
		String upper = CHARSET;
		ParameterFactory<Parameter> factory = new CharsetFactory();
		parameterRegistry.register(upper, factory);
		String lower = upper.toLowerCase();
		parameterRegistry.register(lower, factory);
	}

}

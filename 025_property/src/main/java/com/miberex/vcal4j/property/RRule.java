package com.miberex.vcal4j.property;

import com.miberex.vcal4j.model.Recur;

import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;

public class RRule extends net.fortuna.ical4j.model.property.RRule {

	public RRule() {
		super();
	}
	
	/**
	 * Parses the value with this package's Recur instead of the ical4j one, so every constructor
	 * given a string goes through it. (ical4j's setValue is final, so the parsing happens here.)
	 */
	public RRule(String string) throws ParseException {
		super(new Recur(string));
	}

	public RRule(final ParameterList aList, final String aValue) throws ParseException {
		super(aList, new Recur(aValue));
	}

}

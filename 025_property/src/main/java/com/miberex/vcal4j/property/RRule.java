package com.miberex.vcal4j.property;

import com.miberex.vcal4j.model.Recur;

import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;

public class RRule extends net.fortuna.ical4j.model.property.RRule {

	public RRule() {
		super();
	}
	
	public RRule(String string) throws ParseException {
		super(string);
	}

	public RRule(final ParameterList aList, final String aValue) throws ParseException {
		super(aList, aValue);
	}
	
	/**
	 * Parses the value with this package's Recur instead of the ical4j one, so every constructor
	 * given a string goes through it.
	 */
	public void setValue(final String value) throws ParseException {
		this.recur = new Recur(value);
	}

}

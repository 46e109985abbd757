package com.miberex.vcal4j.property;

import com.miberex.vcal4j.model.Recur;

import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;

public class ExRule extends net.fortuna.ical4j.model.property.ExRule {
	
	public ExRule()
	{
		super();
	}

	/**
	 * Parses the value with this package's Recur instead of the ical4j one, and keeps the
	 * parameters. (ical4j's setValue is final, so the parsing happens here.)
	 */
	public ExRule(final ParameterList aList, final String aValue) throws ParseException {
		super(aList, new Recur(aValue));
	}


}

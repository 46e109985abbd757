package com.miberex.vcal4j.property;

import net.fortuna.ical4j.model.ParameterList;

/**
 * The VERSION property with the vCalendar 1.0 constant that ical4j leaves out.
 */
public class Version extends net.fortuna.ical4j.model.property.Version {

	private static final long serialVersionUID = 1L;

	/**
	 * Built with an empty parameter list that ical4j makes unmodifiable through the true flag.
	 */
	public static final Version VERSION_1_0 = new Version(new ParameterList(true), "1.0"); //$NON-NLS-1$

	public Version(ParameterList parameters, String value) {
		super(parameters, value);
	}
}

/*
 * A CHARSET parameter that keeps its value as given. FACTORY returns the shared UTF_8 for "utf-8"
 * in any case, and a new Charset for every other value.
 */
package com.miberex.vcal4j.parameter;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterFactory;

/**
 * The vCalendar 1.0 CHARSET parameter, e.g. CHARSET=UTF-8.
 */
public class Charset extends Parameter {

	private static final long serialVersionUID = 1L;

	public static final String CHARSET = "CHARSET"; //$NON-NLS-1$

	public static final ParameterFactory FACTORY = new ParameterFactory() {
		private static final long serialVersionUID = 1L;

		public Parameter createParameter(String name, String value) {
			return "UTF-8".equalsIgnoreCase(value) ? UTF_8 : new Charset(value); //$NON-NLS-1$
		}
	};

	/**
	 * FACTORY is built first but reads UTF_8 only when called, after class initialisation has set
	 * it.
	 */
	public static final Charset UTF_8 = new Charset("UTF-8"); //$NON-NLS-1$

	private final String value;

	public Charset(String value) {
		super(CHARSET, FACTORY);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Carries a CHARSET name as a vCard parameter.
 */
package com.miberex.daisho.vcard.parameters;

import net.fortuna.ical4j.vcard.Parameter;

/**
 * The vCard 2.1 CHARSET parameter, kept as an extended parameter.
 */
public class Charset extends Parameter {

	private static final long serialVersionUID = 1L;

	public static final String CHARSET = "CHARSET";

	/**
	 * Shared instances for the two charsets named here.
	 */
	public static final Charset UTF_8 = new Charset("UTF-8");
	public static final Charset ISO_8859_1 = new Charset("ISO-8859-1");

	private final String value;

	public Charset(String value) {
		super(CHARSET);
		this.value = value;
	}

	/**
	 * Returns the name given to the constructor.
	 */
	@Override
	public String getValue() {
		return value;
	}
}

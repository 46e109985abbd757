/*
 * Checked exception that carries the given format string as its message.
 */
package com.miberex.daisho.core.err;

public class InvalidDateFormat extends Exception {
	private static final long serialVersionUID = -560452082127598422L;

	public InvalidDateFormat(String strFormat){
		super(strFormat);
	}
}

/*
 * Stand-in for the Funambol PIM library (outside code that no registry serves).
 * A PIM item could not be converted.
 */
package com.funambol.common.pim.converter;

public class ConverterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConverterException(String message, Throwable cause) {
		super(message, cause);
	}
}

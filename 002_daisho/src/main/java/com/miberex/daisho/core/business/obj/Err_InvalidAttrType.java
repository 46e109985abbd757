package com.miberex.daisho.core.business.obj;

/**
 * Thrown when a widget or object is given an attribute of a type it cannot handle.
 */
public class Err_InvalidAttrType extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable when the class changes.
	 */
	private static final long serialVersionUID = 3390436781094725630L;

	public Err_InvalidAttrType(String message) {
		super(message);
	}
}

/*
 * Checked exception with no message or fields besides its serialization id.
 */
package com.miberex.daisho.core.err;

public class Err_InvalidObjType extends Exception {
	private static final long serialVersionUID = -4167781971600700084L;
}

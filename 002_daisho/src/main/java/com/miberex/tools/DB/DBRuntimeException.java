/*
 * Unchecked wrapper that DBUtils and DaishoDB throw around a caught SQLException.
 */
package com.miberex.tools.DB;

public class DBRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DBRuntimeException(Throwable cause) {
		super(cause);
	}
}

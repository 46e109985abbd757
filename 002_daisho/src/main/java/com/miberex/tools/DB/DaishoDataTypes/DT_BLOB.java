/*
 * Column whose SQL type is always BLOB, with its options passed through unchanged.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_BLOB extends DaishoDataType {

	public DT_BLOB(String name, String options) {
		super(name, options);
	}

	@Override
	public String getType() {
		return "BLOB";
	}
}

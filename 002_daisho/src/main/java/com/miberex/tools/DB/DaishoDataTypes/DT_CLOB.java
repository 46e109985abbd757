/*
 * CLOB column for long text, with its options passed through unchanged.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_CLOB extends DaishoDataType {

	public DT_CLOB(String name, String options) {
		super(name, options);
	}

	@Override
	public String getType() {
		return "CLOB";
	}
}

/*
 * CHAR column of a fixed length; for example, length 1 gives CHAR(1), as DT_Boolean uses.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_FixedChar extends DaishoDataType {

	private final int length;

	public DT_FixedChar(String name, int length, String options) {
		super(name, options);
		this.length = length;
	}

	@Override
	public String getType() {
		return "CHAR(" + length + ")";
	}
}

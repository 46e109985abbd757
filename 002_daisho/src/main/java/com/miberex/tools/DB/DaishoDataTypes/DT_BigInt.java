/*
 * BIGINT column; the one-argument constructor passes null options, so the definition is only name
 * and type.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_BigInt extends DaishoDataType {

	public DT_BigInt(String name) {
		super(name, null);
	}

	public DT_BigInt(String name, String options) {
		super(name, options);
	}

	@Override
	public String getType() {
		return "BIGINT";
	}
}

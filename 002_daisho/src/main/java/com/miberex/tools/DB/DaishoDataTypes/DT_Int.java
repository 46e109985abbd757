/*
 * INTEGER column; the one-argument constructor passes null options, so the definition is only name
 * and type.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_Int extends DaishoDataType {

	public DT_Int(String name) {
		super(name, null);
	}

	public DT_Int(String name, String options) {
		super(name, options);
	}

	@Override
	public String getType() {
		return "INTEGER";
	}
}

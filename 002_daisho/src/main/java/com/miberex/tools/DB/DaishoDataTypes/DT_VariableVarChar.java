/*
 * VARCHAR column whose length comes from DT_StringType; for example, 64 gives VARCHAR(64).
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_VariableVarChar extends DT_StringType {

	public DT_VariableVarChar(String name, int length, String options) {
		super(name, length, options);
	}

	@Override
	public String getType() {
		return "VARCHAR(" + getLength() + ")";
	}
}

/*
 * DATE column; its name and options go unchanged to DaishoDataType.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_Date extends DaishoDataType {

	public DT_Date(String name, String options) {
		super(name, options);
	}

	@Override
	public String getType() {
		return "DATE";
	}
}

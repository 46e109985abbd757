/*
 * TIMESTAMP column; its name and options are handed to DaishoDataType unchanged.
 */
package com.miberex.tools.DB.DaishoDataTypes;

public class DT_TimeStamp extends DaishoDataType {

	public DT_TimeStamp(String name, String options) {
		super(name, options);
	}

	@Override
	public String getType() {
		return "TIMESTAMP";
	}
}

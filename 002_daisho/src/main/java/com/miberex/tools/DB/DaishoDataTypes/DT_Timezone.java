package com.miberex.tools.DB.DaishoDataTypes;

/**
 * A time zone name.
 */
public class DT_Timezone extends DT_VariableVarChar {

	public DT_Timezone(String name, String options) {
		// Time zone names of up to 64 characters fit.
		super(name, 64, options);
	}
}

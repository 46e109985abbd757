package com.miberex.tools.DB.DaishoDataTypes;

/**
 * A flag stored as "1" or "0".
 */
public class DT_Boolean extends DT_FixedChar {

	public DT_Boolean(String name, String options) {
		// One character wide, so a stored value is a single character.
		super(name, 1, options);
	}
}

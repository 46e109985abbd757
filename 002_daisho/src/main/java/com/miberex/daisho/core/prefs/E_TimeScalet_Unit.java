package com.miberex.daisho.core.prefs;

/**
 * Enum for which timescale unit to use at the landmark of the timescale.
 */
public enum E_TimeScalet_Unit {
	/**
	 * The constants are not in duration order, so ordinal() is not a usable sort key by length.
	 */
	FOUR_HOURS, HALF_HOUR, HOUR, QUARTER_HOUR, TWO_HOURS;
}

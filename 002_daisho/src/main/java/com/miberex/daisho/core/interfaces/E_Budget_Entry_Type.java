/*
 * Maps budget period codes 0–4 to their periods, in both directions.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Budget_Entry_Type {
	WEEK(0), MONTH(1), WORK_WEEK(2), WORK_MONTH(3), WEEKEND(4);

	private Integer code;

	E_Budget_Entry_Type(int c) {
		this.code = c;
	}

	public Integer code() {
		return this.code;
	}

	public static E_Budget_Entry_Type convert(String val) {
		// Non-numeric text throws NumberFormatException.
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}

	public static E_Budget_Entry_Type convert(Integer val) {
		E_Budget_Entry_Type ret = null;
		// Unboxing a null value throws, and a code outside 0–4 returns null.
		switch (val.intValue()) {
		case 0:
			ret = WEEK;
			break;
		case 1:
			ret = MONTH;
			break;
		case 2:
			ret = WORK_WEEK;
			break;
		case 3:
			ret = WORK_MONTH;
			break;
		case 4:
			ret = WEEKEND;
			break;
		default:
			break;
		}
		return ret;
	}
}

/*
 * Maps formal and informal addressing to codes 1 and 2 and back.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Formal_Addressing_Type {
	FORMALLY(1), INFORMALLY(2);

	private Integer code;

	E_Formal_Addressing_Type(int c) {
		this.code = c;
	}

	public Integer code() {
		return this.code;
	}

	public static E_Formal_Addressing_Type convert(String val) {
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}

	public static E_Formal_Addressing_Type convert(Integer val) {
		E_Formal_Addressing_Type ret = null;
		// Any other code returns null; a null value throws on unboxing.
		switch (val.intValue()) {
		case 1:
			ret = FORMALLY;
			break;
		case 2:
			ret = INFORMALLY;
			break;
		default:
			break;
		}
		return ret;
	}

}

/*
 * Maps contact-history kinds to codes 0–4 and back, from an Integer or numeric text.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Contact_History_Type {
	MEETING(0), CALL(1), LETTER(2), EMAIL(3), FAX(4);

	private Integer code;

	E_Contact_History_Type(int c) {
		this.code = c;
	}

	public Integer code() {
		return this.code;
	}

	public static E_Contact_History_Type convert(String val) {
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}

	public static E_Contact_History_Type convert(Integer val) {
		E_Contact_History_Type ret = null;
		// A code outside 0–4 returns null; a null Integer throws on unboxing.
		switch (val.intValue()) {
		case 0:
			ret = MEETING;
			break;
		case 1:
			ret = CALL;
			break;
		case 2:
			ret = LETTER;
			break;
		case 3:
			ret = EMAIL;
			break;
		case 4:
			ret = FAX;
			break;
		default:
			break;
		}
		return ret;
	}
}

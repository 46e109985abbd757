/*
 * Maps contact languages to codes 1 and 2 and back, from numeric text or an Integer.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Contact_Languages {
	ENGLISH(1), DEUTSCH(2);

	private Integer code;

	private E_Contact_Languages(int c) {
		this.code = c;
	}

	public Integer code() {
		return this.code;
	}

	public static E_Contact_Languages convert(String val) {
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}

	public static E_Contact_Languages convert(Integer val) {
		E_Contact_Languages ret = null;
		// Any other code returns null; a null value throws on unboxing.
		switch (val) {
		case 1:
			ret = ENGLISH;
			break;
		case 2:
			ret = DEUTSCH;
			break;
		default:
			break;
		}
		return ret;
	}

}

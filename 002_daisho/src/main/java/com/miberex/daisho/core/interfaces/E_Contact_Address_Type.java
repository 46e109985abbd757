/*
 * Maps address kinds to codes 0–2 and back, from an Integer or numeric text.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Contact_Address_Type {
	NONE(0), RESIDENTIAL(1), POSTAL(2);
	
	private Integer code;
	
	private E_Contact_Address_Type (int c){
		this.code = c;
	}

	public Integer code(){
		return this.code;
	}
	
	public static E_Contact_Address_Type convert(String val) {
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}
	
	public static E_Contact_Address_Type convert(Integer val) {
		E_Contact_Address_Type ret = null;
		// A code outside 0–2 returns null; a null Integer throws on unboxing.
		switch (val) {
		case 0:
			ret = NONE;
			break;
		case 1:
			ret = RESIDENTIAL;
			break;
		case 2:
			ret = POSTAL;
			break;
		default:
			break;
		}
		return ret;
	}
}

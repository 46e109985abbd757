/*
 * Converts gender codes 0–2 to and from numeric text or an Integer, with UNKNOWN as the fallback.
 */
package com.miberex.daisho.core.interfaces;

/**
 * This enumeration describes the different types of genders that are used for contacts
 *
 */
public enum E_Contact_Gender_Type {
	UNKNOWN(0), MALE(1), FEMALE(2);
	
	private Integer code;
	
	private E_Contact_Gender_Type(int c){
		this.code = c;
	}

	public Integer code(){
		return this.code;
	}
	
	public static E_Contact_Gender_Type convert(String val){
		// Text rejected by isInteger gives UNKNOWN instead of an exception.
		if (isInteger(val))
			return convert(Integer.valueOf(Integer.parseInt(val)));
		else
			return E_Contact_Gender_Type.UNKNOWN;
	}
	
	public static E_Contact_Gender_Type convert(Integer val) {
		// Any code other than 1 or 2, including 0, gives UNKNOWN.
		switch (val.intValue()) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;
		default:
			return UNKNOWN;
		}
	}

	private static boolean isInteger(String string) {
		// Rejects only null, empty or all-non-digit text. Mixed text such as "1a" passes and still
		// reaches parseInt, which throws.
		if (string == null || string.isEmpty() || string.matches("\\D+")) //$NON-NLS-1$
			return false;
		else
			return true;
	}
	
}

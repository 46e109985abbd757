/*
 * Lists the two contact dataset kinds, each with an integer code, and maps a code or its decimal
 * text back to a constant; unknown codes give null.
 */
package com.miberex.daisho.core.interfaces;

/**
 * This ENUM reflects all possible types for contacts.
 * 
 *
 */
public enum E_Contact_Dataset_Type {

	BUSINESS(1),
	PRIVATE(2);
	
	
	private Integer code;

	private E_Contact_Dataset_Type(int value) {
		this.code = value;
	}
	
	public Integer code(){
		return code;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text.
	 */
	public static E_Contact_Dataset_Type convert(String text){
		return convert(Integer.parseInt(text));
	}
	
	public static E_Contact_Dataset_Type convert(Integer code){
		E_Contact_Dataset_Type ret = null;
		switch(code){
		case 1 : ret = BUSINESS; break;
		case 2 : ret = PRIVATE; break;
		}
		return ret;
	}
	
	
	
}

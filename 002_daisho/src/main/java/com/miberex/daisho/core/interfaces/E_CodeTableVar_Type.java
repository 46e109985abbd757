/*
 * Maps the code-table variable kinds to codes 1–3 and back, from an Integer or from numeric text.
 */
package com.miberex.daisho.core.interfaces;

/**
 * This enumeration describes the different types in the code table for
 * special variables.
 *
 */
public enum E_CodeTableVar_Type {
	INDUSTRY(1), LEVEL(2), AREAOFWORK(3);
	
	private Integer code;
	
	private E_CodeTableVar_Type(int c){
		this.code = c;
	}

	public Integer code(){
		return this.code;
	}
	
	public static E_CodeTableVar_Type convert(String val){
		// parseInt throws NumberFormatException on non-numeric text.
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}
	
	public static E_CodeTableVar_Type convert(Integer val) {
		E_CodeTableVar_Type ret = null;
		// Switching on the Integer unboxes it, so null throws; an unknown code returns null.
		switch (val) {
		case 1:
			ret = INDUSTRY;
			break;
		case 2:
			ret = LEVEL;
			break;
		case 3:
			ret = AREAOFWORK;
			break;
		default:
			break;
		}
		return ret;
	}
}

/*
 * Maps the external system kinds to codes 1 and 2 and back.
 */
package com.miberex.daisho.core.interfaces;

public enum E_External_System_Type {
	OUTLOOK(1), SYNCML(2);
	
	private final Integer code;
	
	private E_External_System_Type(int c){
		this.code = c;
	}
	
	public Integer code(){
		return this.code;
	}
	
	public static E_External_System_Type convert (String val){
		return convert(Integer.valueOf(Integer.parseInt(val)));
	}
	
	public static E_External_System_Type convert (Integer val) {
		// Any other code returns null; a null value throws on unboxing.
		switch (val.intValue()){
			case 1:
				return OUTLOOK;
			case 2:
				return SYNCML;
			default:
				return null;
		}
	}
}

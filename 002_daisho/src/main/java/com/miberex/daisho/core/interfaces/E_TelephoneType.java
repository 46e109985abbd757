/*
 * Names three telephone kinds, each with a public fixed integer code.
 */
package com.miberex.daisho.core.interfaces;

public enum E_TelephoneType {
	
	TELEPHONE(1),
	MOBILE(2),
	FAX(3);
	
	public final int code;
	
	
	private E_TelephoneType(int code){
		this.code = code;
	}
	
}

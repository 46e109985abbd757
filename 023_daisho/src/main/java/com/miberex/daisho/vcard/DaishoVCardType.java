/*
 * Names the vCard properties this program reads and writes, and converts between constant names
 * and their hyphenated, optionally X-prefixed text forms.
 */
package com.miberex.daisho.vcard;

public enum DaishoVCardType
{
	SKYPE,
	GENDER,
	
	DAISHO_SAL,
	DAISHO_GL,
	DAISHO_GE,
	DAISHO_AP,
	DAISHO_LANG,
	DAISHO_IND,
	DAISHO_LVL,
	DAISHO_AOW,
	DAISHO_DS,
	DAISHO_DS_TYPE,
	DAISHO_DS_DEF;
	
	public String toString(){
		return super.toString().replaceAll("_", "-");
	}
	
	public String toXString(){
		return "X-" + toString();
	}
	
	public static DaishoVCardType toValue(String value){
		//strip an optional X- prefix before looking up the constant
		if(value.startsWith("X-")){
			value = value.replaceFirst("X-", "");
		}
		// For example X-DAISHO-DS-TYPE becomes DAISHO_DS_TYPE, and an unknown name makes valueOf
		// throw IllegalArgumentException.
		value = value.replaceAll("-", "_");
		return valueOf(value);
	}
}

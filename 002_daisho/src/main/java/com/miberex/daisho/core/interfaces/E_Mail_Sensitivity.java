/*
 * Converts between sensitivity strings and constants. code holds the raw string value, and decode
 * holds the localized label that toString shows.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Mail_Sensitivity {
	NONE("", Messages.getString("E_Mail_Sensitivity.1")),
	PERSONAL("Personal", Messages.getString("E_Mail_Sensitivity.3")),
	PRIVATE("Private", Messages.getString("E_Mail_Sensitivity.5")),
	CONFIDENTIAL("Company-Confidential", Messages.getString("E_Mail_Sensitivity.7"));
	
	private final String code;
	private final String decode;
	
	public String getCode() {
		return code;
	}

	private E_Mail_Sensitivity(String code, String decode) {
		this.code = code;
		this.decode = decode;
	}
	
	public String toString() {
		return decode;
	}
	
	/**
	 * Matching ignores case, so "private" gives PRIVATE, while anything unmatched gives NONE and a
	 * null argument throws NullPointerException.
	 */
	public static E_Mail_Sensitivity getSensitivityByCode(String code) {
		if(code.equalsIgnoreCase(E_Mail_Sensitivity.PERSONAL.getCode())) {
			return PERSONAL;
		}else if(code.equalsIgnoreCase(E_Mail_Sensitivity.PRIVATE.getCode())) {
			return PRIVATE;
		}else if(code.equalsIgnoreCase(E_Mail_Sensitivity.CONFIDENTIAL.getCode())) {
			return CONFIDENTIAL;
		}else {
			return NONE;
		}
	}
	
	/**
	 * This compares against the localized labels loaded through Messages, so the result follows
	 * the active translations, and unmatched text gives NONE.
	 */
	public static E_Mail_Sensitivity getSensitivityByDecode(String decode) {
		if(decode.equalsIgnoreCase(E_Mail_Sensitivity.PERSONAL.getDecode())) {
			return PERSONAL;
		}else if(decode.equalsIgnoreCase(E_Mail_Sensitivity.PRIVATE.getDecode())) {
			return PRIVATE;
		}else if(decode.equalsIgnoreCase(E_Mail_Sensitivity.CONFIDENTIAL.getDecode())) {
			return CONFIDENTIAL;
		}else {
			return NONE;
		}
	}

	public String getDecode() {
		return decode;
	}
}

/*
 * Lists the date search modes, each pairing a short code with a localized display text;
 * getGivenCode maps a stored code back to its constant.
 */
package com.miberex.daisho.contacts.advancedSearch;

public enum E_Date {
	
	FIXED("Fixed", Messages.getString("AdvancedContactSearchView.1")),
	VARIABLE("Variable", Messages.getString("AdvancedContactSearchView.3")),
	RANGE_AHEAD("+", Messages.getString("AdvancedContactSearchView.5")),
	RANGE_BEFORE("-", Messages.getString("AdvancedContactSearchView.7")),
	RANGE_SURROUNDING("+-", Messages.getString("AdvancedContactSearchView.9"));
	
	private String code;
	private String decode;
	
	private E_Date(String code, String decode) {
		this.code = code;
		this.decode = decode;
	}
	
	public String getCode() {
		return code;
	}
	public String getDecode() {
		return decode;
	}
	
	/**
	 * Scans the constants in order with an exact, case-sensitive match; an unknown code or null
	 * returns null.
	 */
	public static E_Date getGivenCode(String coded) {
		for (E_Date date : values()) {
			if(date.code.equals(coded)) {
				return date;
			}
		}
		return null;
	}

}

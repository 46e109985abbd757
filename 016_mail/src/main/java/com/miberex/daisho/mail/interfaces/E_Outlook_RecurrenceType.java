/*
 * Maps six recurrence patterns to integer codes; code 4 is unused and declaration order differs
 * from code order, so use getCode, not ordinal().
 */
package com.miberex.daisho.mail.interfaces;

public enum E_Outlook_RecurrenceType {

	olRecursDaily			( 0 ), 
	olRecursMonthly	( 2 ), 
	olRecursMonthNth		( 3 ), 
	olRecursWeekly			( 1 ), 
	olRecursYearly			( 5 ), 
	olRecursYearNth			( 6 );


	private Integer 	code;
	
	private E_Outlook_RecurrenceType (int code) {
		this.code = code;	
	}

	/**
	 * @return the code
	 */
	public Integer getCode() {
		return code;
	}

	

}

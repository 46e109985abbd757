/*
 * Names four appointment recurrence states by integer code; declaration order differs from code
 * order, so use getCode, not ordinal().
 */
package com.miberex.daisho.mail.interfaces;

public enum E_Outlook_RecurrenceState {

	olApptException			( 3 ), 
	olApptMaster					( 1 ), 
	olApptNotRecurring				( 0 ), 
	olApptOccurrence				( 2 );

	private Integer 	code;
	
	private E_Outlook_RecurrenceState (int code) {
		this.code = code;	
	}

	/**
	 * @return the code
	 */
	public Integer getCode() {
		return code;
	}
	
	
}

package com.miberex.daisho.mail.interfaces;

/**
 * Codes 1..5 have no reverse lookup; compare with getCode() directly.
 */
public enum E_EmailMessagesDefaultFolders {

	INBOX 							( 1 ), 
	OUTBOX 							( 2 ), 
	SENT 							( 3 ), 
	DRAFT							( 4 ), 
	TRASH							( 5 ); 
	
	private Integer 	code;
	private E_EmailMessagesDefaultFolders(int code) {
		this.code = code;
	}

	/**
	 * Gets the type code of the enumeration.
	 * @return Integer representing the datatype.
	 */
	public Integer getCode() {
		return code;
	}

	
}

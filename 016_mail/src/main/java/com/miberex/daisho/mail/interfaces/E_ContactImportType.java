package com.miberex.daisho.mail.interfaces;

/**
 * Codes start at 1 and have no reverse lookup here; callers compare against getCode().
 */
public enum E_ContactImportType {

	GET_ALL_CONTACTS 							( 1 ), 
	GET_NEVER_RETRIEVED_CONTACTS 		( 2 ), 
	GET_MODIFIED_CONTACTS							 ( 3 ); 
	
	private Integer 	code;
	private E_ContactImportType(int code) {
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

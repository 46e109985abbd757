package com.miberex.daisho.mail.interfaces;

/**
 * Codes start at 1, while table column indexes usually start at 0, so callers must not pass a raw
 * column index.
 */
public enum E_ConflictTableColumns {

	/* A list of all the table columns regarding the Conflicts */
	DATATYPE_COLUMN 				( 1 ), 
	DATA_COLUMN 					( 2 ), 
	ACTION_COLUMN 					( 3 ), 
	REPLACEMENT_COLUMN 				( 4 ); 
	
	private Integer 	code;
	private E_ConflictTableColumns(int code) {
		this.code = code;
	}

	/**
	 * Gets the type code of the enumeration.
	 * @return Integer representing the datatype.
	 */
	public Integer code() {
		return code;
	}


	/**
	 * Converts a String to an enumeration type.
	 * @param i String representation of the type. 
	 * @return Enumeration of the type. 
	 */
	public static E_ConflictTableColumns convert( String i) {
		// Non-numeric text throws NumberFormatException.
		return convert(Integer.parseInt(i));
	}

	/**
	 * Converts an Integer to an enumeration type.
	 * @param i Integer representation of the type. 
	 * @return Enumeration of the type. 
	 */
	public static E_ConflictTableColumns convert( Integer i){
		// Stays null for any code outside 1..4, so callers must check the result.
		E_ConflictTableColumns ret = null;
	
		switch (i) {
			case 1:
				ret = E_ConflictTableColumns.DATATYPE_COLUMN;
				break;
			case 2:
				ret = E_ConflictTableColumns.DATA_COLUMN;
				break;
			case 3:
				ret = E_ConflictTableColumns.ACTION_COLUMN;
				break;
			case 4:
				ret = E_ConflictTableColumns.REPLACEMENT_COLUMN;
				break;

			default:
				break;
		}
		
		return ret;
	}
	
	
	
}

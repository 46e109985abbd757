/*
 * Enumerates the contact fields a conflict can concern, pairing each with a numeric code and a
 * localized label fetched from Messages when the enum is initialized. convert turns a stored code
 * back into that label.
 */
package com.miberex.daisho.mail.interfaces;

public enum E_ConflictDatatypes {

	
	// Conflict Types
	EMAIL 				( 1, Messages.getString("E_ConflictDatatypes.0") ), //$NON-NLS-1$
	COMPANY_NAME 		( 2, Messages.getString("E_ConflictDatatypes.1") ), //$NON-NLS-1$
	WEBSITE 			( 3, Messages.getString("E_ConflictDatatypes.2") ), //$NON-NLS-1$
	TELEPHONE 			( 4, Messages.getString("E_ConflictDatatypes.3") ), //$NON-NLS-1$
	FAX 				( 5, Messages.getString("E_ConflictDatatypes.4") ), //$NON-NLS-1$
	MOBILE 				( 6, Messages.getString("E_ConflictDatatypes.5") ), //$NON-NLS-1$
	POSITION			( 7, Messages.getString("E_ConflictDatatypes.6") ), //$NON-NLS-1$
	DEPARTMENT			( 8, Messages.getString("E_ConflictDatatypes.7") ); //$NON-NLS-1$
		
	/**
	 * Codes run from 1 to 8 without gaps, and convert repeats these same numbers in its cases, so
	 * adding or renumbering a constant needs a matching case there.
	 */
	private Integer 	code;
	private String 		decode;	
	
	private E_ConflictDatatypes(int code, String decode) {
		this.code = code;
		this.decode = decode;
	}

	/**
	 * @return the code
	 */
	public Integer getCode() {
		return code;
	}
	
	
	/**
	 * @return the decode
	 */
	public String getDecode() {
		return decode;
	}
	

	/**
	 * Gets the String Representation of the given Integer
	 * @param i		Given Integer Value
	 * @return		String representation
	 */
	public static String convert( Integer i){
		String ret = "";
	
		// The Integer is unboxed, so a null argument throws NullPointerException; codes outside 1
		// to 8 reach default and return the empty string, while convert(5) returns the FAX label.
		switch (i) {
			case 1:
				ret = E_ConflictDatatypes.EMAIL.getDecode();
				break;
			case 2:
				ret = E_ConflictDatatypes.COMPANY_NAME.getDecode();
				break;
			case 3:
				ret = E_ConflictDatatypes.WEBSITE.getDecode();
				break;
			case 4:
				ret = E_ConflictDatatypes.TELEPHONE.getDecode();
				break;
			case 5:
				ret = E_ConflictDatatypes.FAX.getDecode();
				break;
			case 6:
				ret = E_ConflictDatatypes.MOBILE.getDecode();
				break;
			case 7:
				ret = E_ConflictDatatypes.POSITION.getDecode();
				break;
			case 8:
				ret = E_ConflictDatatypes.DEPARTMENT.getDecode();
				break;
				
			default:
				break;
		}
		return ret;
	}
	
	
}

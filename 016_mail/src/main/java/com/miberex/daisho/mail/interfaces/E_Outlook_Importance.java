package com.miberex.daisho.mail.interfaces;

/**
 * Codes start at 0 for low, unlike the other enums here.
 */
public enum E_Outlook_Importance {

	olImportanceLow				( 0, Messages.getString("E_Outlook_Importance.0") ), //$NON-NLS-1$
	olImportanceNormal 			( 1, Messages.getString("E_Outlook_Importance.1") ), //$NON-NLS-1$
	olImportanceHigh 				( 2, Messages.getString("E_Outlook_Importance.2") ); //$NON-NLS-1$
	

	
	private Integer 	code;
	private String 		decode;	
	
	private E_Outlook_Importance (int code, String decode) {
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
	 * Converts the Integer to String.
	 * @param i		Integer value.
	 * @return		String value.
	 */
	public static String convert( Integer i ){
		// Values other than 0, 1 or 2 return this empty string.
		String ret = ""; //$NON-NLS-1$

		switch (i) {
			case 0:
				ret = E_Outlook_Importance.olImportanceLow.getDecode();
				break;
			case 1:
				ret = E_Outlook_Importance.olImportanceNormal.getDecode();
				break;
			case 2:
				ret = E_Outlook_Importance.olImportanceHigh.getDecode();
				break; 
			default:
				break;
		}
		return ret;
	}
}

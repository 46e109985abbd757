/*
 * Maps the seven days to numeric day codes and localized names, and convert returns the name for a
 * code. The codes are powers of two from Sunday 1 to Saturday 64, but the constants are declared
 * alphabetically, so ordinal() does not follow weekday order.
 */
package com.miberex.daisho.mail.interfaces;

public enum E_Outlook_DaysOfWeek {

	olFriday 				( 32, Messages.getString("E_Outlook_DaysOfWeek.0") ), //$NON-NLS-1$
	olMonday				( 2, Messages.getString("E_Outlook_DaysOfWeek.1") ), //$NON-NLS-1$
	olSaturday				( 64, Messages.getString("E_Outlook_DaysOfWeek.2") ), //$NON-NLS-1$
	olSunday				( 1, Messages.getString("E_Outlook_DaysOfWeek.3") ), //$NON-NLS-1$
	olThursday			( 16, Messages.getString("E_Outlook_DaysOfWeek.4") ), //$NON-NLS-1$
	olTuesday				( 4, Messages.getString("E_Outlook_DaysOfWeek.5") ), //$NON-NLS-1$
	olWednesday		( 8, Messages.getString("E_Outlook_DaysOfWeek.6") ); //$NON-NLS-1$
	

	
	private Integer 	code;
	private String 		decode;	
	
	private E_Outlook_DaysOfWeek(int code, String decode) {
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
	public static String convert( Integer i){
		String ret = ""; //$NON-NLS-1$

		// Only a single-day code matches; a combined value such as 34 (Monday 2 plus Friday 32)
		// reaches default and yields the empty string, and a null argument throws on unboxing.
		switch (i) {
			case 32:
				ret = E_Outlook_DaysOfWeek.olFriday.getDecode();
				break;
			case 2:
				ret = E_Outlook_DaysOfWeek.olMonday.getDecode();
				break;
			case 64:
				ret = E_Outlook_DaysOfWeek.olSaturday.getDecode();
				break;
			case 1:
				ret = E_Outlook_DaysOfWeek.olSunday.getDecode();
				break;
			case 16:
				ret = E_Outlook_DaysOfWeek.olThursday.getDecode();
				break;
			case 4:
				ret = E_Outlook_DaysOfWeek.olTuesday.getDecode();
				break;
			case 8:
				ret = E_Outlook_DaysOfWeek.olWednesday.getDecode();
				break;
			default:
				break;
		}
		return ret;
	}
	
	
}

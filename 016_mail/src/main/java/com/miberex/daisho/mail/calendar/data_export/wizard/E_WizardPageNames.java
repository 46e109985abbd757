/*
 * Maps each page of the calendar export wizard to its page-name string, which getString returns so
 * that code such as getNextPage can look a page up by name.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

public enum E_WizardPageNames {
	
	CALENDAR_EXPORT_FIRSTPAGE("Calendar_Export_FirstPage"),
	CALENDAR_EXPORT_PROFILE("Calendar_Export_Profile"),
	CALENDAR_EXPORT_DISPLAYLIST("Calendar_Export_DisplayList"),
	CALENDAR_EXPORT_EXPORTING("Calendar_Export_Exporting"),
	CALENDAR_EXPORT_LASTPAGE("Calendar_Export_LastPage"),
	;
	
	private String decode;
	
	
	private E_WizardPageNames(String decode) {
		this.decode = decode;
	}
	
	protected String getString() {
		return decode;
	}

}

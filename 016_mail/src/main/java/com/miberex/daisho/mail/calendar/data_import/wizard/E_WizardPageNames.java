/*
 * Holds the fixed page names of the calendar import wizard; pages fetch each other from the wizard
 * by passing a constant's getString value to getPage.
 */
package com.miberex.daisho.mail.calendar.data_import.wizard;

public enum E_WizardPageNames
{
	CALENDAR_IMPORT_FIRSTPAGE       ("Calendar_Import_FirstPage"),
	CALENDAR_IMPORT_PROFILE         ("Calendar_Import_Profile"),
	CALENDAR_IMPORT_DISPLAYLIST     ("Calendar_Import_DisplayList"),
	CALENDAR_IMPORT_IMPORTING       ("Calendar_Import_Importing"),
	CALENDAR_IMPORT_LASTPAGE        ("Calendar_Import_LastPage");	
	
	private String decode;
	
	private E_WizardPageNames(String decode)
	{
		this.decode = decode;
	}
	
	protected String getString()
	{
		return decode;
	}

}

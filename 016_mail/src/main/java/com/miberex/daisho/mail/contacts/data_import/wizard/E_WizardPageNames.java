/*
 * Names the six pages of the contact import wizard; getString gives the name that the wizard and
 * its dialog use to find a page with getPage and to tell which page is current.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

public enum E_WizardPageNames
{
	CONTACTS_FIRSTPAGE              ("Contacts_FirstPage"),
	CONTACTS_PROFILES               ("Contacts_Profiles"),
	CONTACTS_DISPLAYLIST            ("Contacts_DisplayList"),
	CONTACTS_IMPORTING              ("Contacts_Importing"),
	CONTACTS_CONFLICTS              ("Contacts_Conflicts"),
	CONTACTS_LASTPAGE               ("Contacts_LastPage");
	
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

/*
 * Names of the four e-mail import wizard pages. getString returns the name a page is registered
 * under, which the dialog compares with and the pages use to look each other up.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

public enum E_WizardPageNames
{
	EMAILMESSAGES_IMPORT_FIRSTPAGE  ("EmailMessages_Import_FirstPage"),
	EMAILMESSAGES_IMPORT_IMPORTTYPE ("EmailMessages_Import_ImportType"),
	EMAILMESSAGES_IMPORT_IMPORTING  ("EmailMessages_Import_Importing"),
	EMAILMESSAGES_IMPORT_LASTPAGE   ("EmailMessages_Import_LastPage");
	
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

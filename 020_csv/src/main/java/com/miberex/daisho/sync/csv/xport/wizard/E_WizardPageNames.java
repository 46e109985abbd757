/*
 * Holds the fixed page-name strings that the export dialog compares against the current page's
 * name to decide what Next does.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

/**
 * Constants for Wizard Page names
 *
 */
public enum E_WizardPageNames{
	CONTACTS_CSV_EXPORT_FIRSTPAGE("Contacts_Csv_Export_FirstPage"),		//$NON-NLS-1$
	CONTACTS_CSV_EXPORT_CHOOSECONTACTS("Contacts_Csv_Export_ChooseContacts"),	//$NON-NLS-1$
	CONTACTS_CSV_EXPORT_CHOOSECOLUMNS("Contacts_Csv_Export_ChooseColumns"),	//$NON-NLS-1$
	CONTACTS_CSV_EXPORT_EXPORTING("Contacts_Csv_Export_Exporting");	//$NON-NLS-1$

	private String decode;

	private E_WizardPageNames(String decode){
		this.decode = decode;
	}

	/**
	 * Protected access still reaches every class in this package, where these names are compared.
	 */
	protected String getString(){
		return decode;
	}
}

/*
 * Builds the wizard for importing email messages and holds the options chosen during it: an import
 * mode, an optional date range and whether subfolders are included. The constructor sets the
 * window title, stores the shared OutlookObj in the inherited outlookObj field, then creates four
 * pages and registers them in a fixed order. The option fields are plain state, read and written
 * only through the accessors, and nothing here validates them or ties one to another.
 */
package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.obj.OutlookObj;

import java.util.GregorianCalendar;

public class W_EmailMessages extends OutlookSyncWizard{
	private WP_EmailMessages_FirstPage 			firstPage;
	private WP_EmailMessages_ImportType 		importTypePage;
	private WP_EmailMessages_Importing 			importingPage;
	private WP_EmailMessages_LastPage 			lastPage;

	
	
	/**
	 * The date range fields start as null and are never checked against each other, so callers
	 * should test dateLimited before relying on startDateTime or endDateTime.
	 */
	private boolean								dateLimited;
	private GregorianCalendar					startDateTime;
	private GregorianCalendar					endDateTime;
	private	boolean								getSubfolders;
	private int importType;
	private final int RETRIEVE_ALL_HANDLE_DUPLICATES = 1;
	private final int RETRIEVE_IGNORE_DUPLICATES = 2;
	/**
	 * The constructor.
	 */
	public W_EmailMessages() {
		super();

		this.setWindowTitle(Messages.getString("W_EmailMessages.0")); //$NON-NLS-1$
		// Zero matches neither mode constant, so both isImport checks return false until one of
		// the two setters picks a mode.
		this.importType = 0;
		
		// A failure in getInstance or in any page constructor leaves the wizard with no pages,
		// because all four addPage calls come after those steps; the exception is only printed.
		try{
			// Connect to Outlook
			this.outlookObj = OutlookObj.getInstance();

			// Create the Wizard Pages
			firstPage = new WP_EmailMessages_FirstPage( E_WizardPageNames.EMAILMESSAGES_IMPORT_FIRSTPAGE.getString() );
			importTypePage = new WP_EmailMessages_ImportType( E_WizardPageNames.EMAILMESSAGES_IMPORT_IMPORTTYPE.getString() );
			importingPage = new WP_EmailMessages_Importing( E_WizardPageNames.EMAILMESSAGES_IMPORT_IMPORTING.getString() );
			lastPage = new WP_EmailMessages_LastPage( E_WizardPageNames.EMAILMESSAGES_IMPORT_LASTPAGE.getString() );

			this.addPage(firstPage);
			this.addPage(importTypePage);
			this.addPage(importingPage);
			this.addPage(lastPage);

		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	/**
	 * Both mode setters write the same field, so the modes exclude each other: calling
	 * setIsImportIgnoreDuplicates after this one leaves importType at 2 and
	 * isImportAllHandleDuplicates returning false.
	 */
	public void setIsImportAllHandleDuplicates(){
		this.importType = this.RETRIEVE_ALL_HANDLE_DUPLICATES;
	}
	
	public void setIsImportIgnoreDuplicates(){
		this.importType = this.RETRIEVE_IGNORE_DUPLICATES;
	}
	
	public boolean isImportAllHandleDuplicates(){
		if( this.importType == this.RETRIEVE_ALL_HANDLE_DUPLICATES )
			return true;
		else
			return false;
	}

	public boolean isImportIgnoreDuplicates(){
		if( this.importType == this.RETRIEVE_IGNORE_DUPLICATES )
			return true;
		else
			return false;
	}

	/**
	 * @return dateLimited
	 */
	public boolean isDateLimited() {
		return dateLimited;
	}

	/**
	 * @param dateLimited the dateLimited to set
	 */
	
	public void setDateLimited(boolean dateLimited) {
		this.dateLimited = dateLimited;
	}

	/**
	 * @return startDateTime
	 */
	public GregorianCalendar getStartDateTime() {
		return startDateTime;
	}

	/**
	 * @param startDateTime the startDateTime to set
	 */
	
	public void setStartDateTime(GregorianCalendar startDateTime) {
		this.startDateTime = startDateTime;
	}

	/**
	 * @return endDateTime
	 */
	public GregorianCalendar getEndDateTime() {
		return endDateTime;
	}

	/**
	 * @param endDateTime the endDateTime to set
	 */
	public void setEndDateTime(GregorianCalendar endDateTime) {
		this.endDateTime = endDateTime;
	}

	/**
	 * @return getSubfolders
	 */
	public boolean isGetSubfolders() {
		return getSubfolders;
	}

	/**
	 * @param getSubfolders the getSubfolders to set
	 */
	public void setGetSubfolders(boolean getSubfolders) {
		this.getSubfolders = getSubfolders;
	}

	
	
}

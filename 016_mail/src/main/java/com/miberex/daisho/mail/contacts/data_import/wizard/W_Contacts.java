/*
 * Six-page Outlook contact import wizard, holding the state its pages share: the chosen folder, an
 * integer import mode, and Outlook version and owner country strings. The constructor builds and
 * adds every page, marks the three pages reached through setAllPagesComplete incomplete, and loads
 * the contact attribute mapping. The profile-selection page writes the mode and folder here before
 * retrieval starts. The importing page later calls setAllPagesComplete(true) when no conflicts
 * remain.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.interfaces.E_ContactImportType;
import com.miberex.daisho.mail.logic.AttrMapping;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.OutlookObj;

/**
 * This is a wizard that imports contacts from Outlook. 
 * The user can choose between three modes:
 * 	- get all contacts
 * 	- get modified contacts
 * 	- get never retrieved contacts
 * 
 */
public class W_Contacts extends OutlookSyncWizard{
	//pages
	private WP_Contacts_FirstPage retrieveOutlookContactsFirstPage;
	/**
	 * Page fields are assigned only in the constructor; setAllPagesComplete relies on three of
	 * them being non-null.
	 */
	private WP_Contacts_ProfileSelection retrieveOutlookContactsProfileSelection;
	private WP_Contacts_DisplayList retrieveOutlookContactsDisplayList;
	private WP_Contacts_Importing retrieveOutlookContactsImporting;
	private WP_Contacts_Conflicts conflictsList;
	private WP_Contacts_LastPage retrieveOutlookContactsLastPage;
	
	private AttrMapping attrMapping;
	private String outlookVersion; 
	private String ownerCountry;
	/**
	 * One of the E_ContactImportType codes once a setImportType_ method has run. Until then it
	 * keeps Java's default of zero.
	 */
	private int importType;
	/**
	 * Null until the profile-selection page stores a folder, and handed as-is to the retrieval
	 * thread.
	 */
	private Daisho_OutlookFolder selectedFolder;
	
	/**
	 * Builds every page up front and adds them in navigation order. Any exception is printed and
	 * rethrown, so a partly built wizard is never returned.
	 */
	public W_Contacts() {
		this.setWindowTitle( Messages.getString("W_Contacts.0") ); //$NON-NLS-1$

	    try {
	    	outlookObj = OutlookObj.getInstance();
			
			retrieveOutlookContactsFirstPage = new WP_Contacts_FirstPage(E_WizardPageNames.CONTACTS_FIRSTPAGE.getString());
			retrieveOutlookContactsProfileSelection = new WP_Contacts_ProfileSelection(E_WizardPageNames.CONTACTS_PROFILES.getString());
			retrieveOutlookContactsDisplayList = new WP_Contacts_DisplayList(E_WizardPageNames.CONTACTS_DISPLAYLIST.getString());
			retrieveOutlookContactsImporting = new WP_Contacts_Importing(E_WizardPageNames.CONTACTS_IMPORTING.getString());
			conflictsList = new WP_Contacts_Conflicts(E_WizardPageNames.CONTACTS_CONFLICTS.getString());
			retrieveOutlookContactsLastPage = new WP_Contacts_LastPage(E_WizardPageNames.CONTACTS_LASTPAGE.getString());
			
			// Must follow page construction, since it calls into three of those pages. It is safe
			// before addPage because setPageComplete only sets a flag while a page has no
			// container.
			this.setAllPagesComplete(false);
	
			// The order of addPage calls sets the default page order. Each page is also registered
			// under its name, which getPage uses in WP_Contacts_Importing.getNextPage.
			this.addPage(retrieveOutlookContactsFirstPage);
			this.addPage(retrieveOutlookContactsProfileSelection);
			this.addPage(retrieveOutlookContactsDisplayList);
			this.addPage(retrieveOutlookContactsImporting);
			this.addPage(conflictsList);
			this.addPage(retrieveOutlookContactsLastPage);
			
			attrMapping = new AttrMapping();
			attrMapping.initializeContactMappingTable();
	    } catch ( Exception e ) {
			e.printStackTrace();
			throw new RuntimeException( e );
		}
	    
	}
	
	public void setOutlookVersion( String outlookVersion ) {
		this.outlookVersion = outlookVersion;
	}

	public String getOutlookVersion() {
		return outlookVersion;
	}

	public void setOwnerCountry( String ownerCountry ) {
		this.ownerCountry = ownerCountry;
	}
	
	public String getOwnerCountry() {
		return ownerCountry;
	}
	
	public void setAllPagesComplete( boolean value ) {
		// Only the profile-selection, display-list and conflicts pages are affected. The first,
		// importing and last pages are never changed through this method.
		retrieveOutlookContactsProfileSelection.setPageComplete( value );
		retrieveOutlookContactsDisplayList.setPageComplete( value );
		conflictsList.setPageComplete( value );
	}
	
	public void setImportType_GetAllContacts() {
		importType = E_ContactImportType.GET_ALL_CONTACTS.getCode();
	}
	
	public void setImportType_GetNeverRetrievedContacts() {
		importType = E_ContactImportType.GET_NEVER_RETRIEVED_CONTACTS.getCode();
	}
	
	public void setImportType_GetModifiedContacts() {
		importType = E_ContactImportType.GET_MODIFIED_CONTACTS.getCode();
	}
	
	public int getImportTypeInt() {
		return importType;
	}
	
	public boolean isGetAllContacts() {
		// Compares the stored code with the enum's code. It is false for all three modes until a
		// setter has run, unless one mode's code happens to be zero.
		if ( importType == E_ContactImportType.GET_ALL_CONTACTS.getCode() ) {
			return true;
		}
		return false;
	}
	
	public boolean isGetNeverRetrievedContacts() {
		if ( importType == E_ContactImportType.GET_NEVER_RETRIEVED_CONTACTS.getCode() ) {
			return true;
		}
		return false;
	}
	
	public boolean isGetModifiedContacts() {
		if ( importType == E_ContactImportType.GET_MODIFIED_CONTACTS.getCode() ) {
			return true;
		}
		return false;
	}
	
	public void setSelectedFolder( Daisho_OutlookFolder selectedFolder ) {
		this.selectedFolder = selectedFolder;
	}
	
	public Daisho_OutlookFolder getSelectedFolder() {
		return this.selectedFolder;
	}
}

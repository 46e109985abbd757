package com.miberex.daisho.mail.calendar.data_import.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.OutlookObj;

/**
 * Calendar import wizard. Pages are added in flow order: first page, profile selection,
 * appointment list, importing, and last page.
 */
public class W_Calendar_Import extends OutlookSyncWizard {
	//DI/O: inputs/outputs:
	/*****************
	 *  BEGIN Page objects.
	 *****************/
	private WP_Calendar_Import_FirstPage retrieveOutlookCalendarFirstPage;
	private WP_Calendar_Import_ProfileSelection profileSelectionPage;
	private WP_Calendar_Import_DisplayList appointmentsListPage;
	private WP_Calendar_Import_Importing importingPage;
	private WP_Calendar_Import_LastPage lastPage;
	/*****************
	 *  Instance variables
	 *****************/
	private int selectedOperation;
	private Daisho_OutlookFolder selectedFolder;
	/**
	 * Operation option that is set from the profile selection page.
	 * If set, all new appointments for the selected folder are retrieved.
	 */
	public final int RETRIEVE_ALL_NEW_APPOINTMENTS = 1;
	/**
	 * Operation option that is set from the profile selection page.
	 * If set, only appointments for the selected folder, between dates are retrieved
	 */
	public final int RETRIEVE_ALL_NEW_APPOINTMENTS_BETWEEN_DATES = 2;
	
	
	/**
	 * Create the wizard.
	 */
	public W_Calendar_Import() {
		setWindowTitle(Messages.getString("W_Calendar_Import.0"));
		// Any failure while getting the Outlook object or building pages is only printed, which
		// can leave the wizard with fewer pages.
		try {
			// outlookObj is inherited from OutlookSyncWizard and is set before the pages are
			// built.
			outlookObj = OutlookObj.getInstance();

			// PAGES:
			retrieveOutlookCalendarFirstPage = new WP_Calendar_Import_FirstPage(E_WizardPageNames.CALENDAR_IMPORT_FIRSTPAGE.getString());
			// Each page name comes from E_WizardPageNames so other pages can look them up with
			// getWizard().getPage.
			profileSelectionPage = new WP_Calendar_Import_ProfileSelection(E_WizardPageNames.CALENDAR_IMPORT_PROFILE.getString());
			appointmentsListPage = new WP_Calendar_Import_DisplayList(E_WizardPageNames.CALENDAR_IMPORT_DISPLAYLIST.getString());
			importingPage = new WP_Calendar_Import_Importing(E_WizardPageNames.CALENDAR_IMPORT_IMPORTING.getString());
			lastPage = new WP_Calendar_Import_LastPage(E_WizardPageNames.CALENDAR_IMPORT_LASTPAGE.getString());
			addPage(retrieveOutlookCalendarFirstPage);
			addPage(profileSelectionPage);
			addPage(appointmentsListPage);
			addPage(importingPage);
			addPage(lastPage);
		}
		catch (Exception any) {
			any.printStackTrace();
		}
	}

	/**
	 * Method to set selected operation to RETRIEVE_ALL_NEW_APPOINTMENTS
	 */
	public void setOperation_GetAllAppointments() {
		selectedOperation = RETRIEVE_ALL_NEW_APPOINTMENTS;
	}

	/**
	 * Method to set selected operation to RETRIEVE_ALL_NEW_APPOINTMENTS_BETWEEN_DATES
	 */
	public void setOperation_GetAppointmentsBetweenDates() {
		selectedOperation = RETRIEVE_ALL_NEW_APPOINTMENTS_BETWEEN_DATES;
	}
	/**
	 * Method to get selected operation type
	 * @return True if operation value equals RETRIEVE_ALL_NEW_APPOINTMENTS
	 * False otherwise
	 */
	public boolean getAllAppointments() {
		// Exactly one of this and getAppointmentsBetweenDates is true once an operation has been
		// set.
		if ( selectedOperation == RETRIEVE_ALL_NEW_APPOINTMENTS) {
			return true;
		}
		return false;
	}

	/**
	 * Method to get selected operation type
	 * @return True if operation value equals RETRIEVE_ALL_NEW_APPOINTMENTS_BETWEEN_DATES
	 * False otherwise
	 */
	public boolean getAppointmentsBetweenDates() {
		if ( selectedOperation == RETRIEVE_ALL_NEW_APPOINTMENTS_BETWEEN_DATES) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method to set selected folder, that the user has chosen.
	 * @param selectedFolder - Folder from populated table in profile selection screen
	 */
	public void setSelectedFolder( Daisho_OutlookFolder selectedFolder ) {
		// Stays null unless a Daisho_OutlookFolder row was selected when leaving the profile page.
		this.selectedFolder = selectedFolder;
	}

	/**
	 * Method to get the current selected folder
	 * @return selectedFolder
	 */
	public Daisho_OutlookFolder getSelectedFolder() {
		return selectedFolder;
	}
	
}

package com.miberex.daisho.mail.calendar.data_export.wizard;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.OutlookObj;

/**
 * This wizard is run when we want to export calendar items. It is separated into 5 pages. Those are:
 * <ul>
 * <li>{@link WP_Calendar_Export_FirstPage} - This page connects to Outlook</li>
 * <li>{@link WP_Calendar_Export_ProfileSelection} - This page allows selection of the Outlook folder to export from
 * </li>
 * <li>{@link WP_Calendar_Export_DisplayList} - This page shows the current selection for export</li>
 * <li>{@link WP_Calendar_Export_Exporting} - This page shows the export progress.</li>
 * <li>{@link WP_Calendar_Export_LastPage} - An ending page with no function.</li>
 * </ul>
 * 
 *
 */
public class W_Calendar_Export extends OutlookSyncWizard {
	private WP_Calendar_Export_FirstPage exportOutlookCalendarFirstPage;
	private WP_Calendar_Export_ProfileSelection exportOutlookCalendarProfileSelection;
	private WP_Calendar_Export_DisplayList exportOutlookCalendarDisplayList;
	private WP_Calendar_Export_Exporting exportOutlookCalendarExporting;
	private WP_Calendar_Export_LastPage exportOutlookCalendarLastPage;
	private Daisho_OutlookFolder selectedFolder;

	public W_Calendar_Export(){
		super();
		setWindowTitle(Messages.getString("W_Calendar_Export.0")); //$NON-NLS-1$

		try{
			// If getting the Outlook object or building a page throws, the trace is printed and
			// any pages not yet added are left out of the wizard.
			outlookObj = OutlookObj.getInstance();
		
			exportOutlookCalendarFirstPage = new WP_Calendar_Export_FirstPage(E_WizardPageNames.CALENDAR_EXPORT_FIRSTPAGE.getString());
			exportOutlookCalendarProfileSelection = new WP_Calendar_Export_ProfileSelection(E_WizardPageNames.CALENDAR_EXPORT_PROFILE.getString());
			exportOutlookCalendarDisplayList = new WP_Calendar_Export_DisplayList(E_WizardPageNames.CALENDAR_EXPORT_DISPLAYLIST.getString());
			exportOutlookCalendarExporting = new WP_Calendar_Export_Exporting(E_WizardPageNames.CALENDAR_EXPORT_EXPORTING.getString());
			exportOutlookCalendarLastPage = new WP_Calendar_Export_LastPage(E_WizardPageNames.CALENDAR_EXPORT_LASTPAGE.getString());

			addPage(exportOutlookCalendarFirstPage);
			addPage(exportOutlookCalendarProfileSelection);
			addPage(exportOutlookCalendarDisplayList);
			addPage(exportOutlookCalendarExporting);
			addPage(exportOutlookCalendarLastPage);
		}catch(Exception e){
			e.printStackTrace();
		}

		
		return;
	}

	public Daisho_OutlookFolder getSelectedFolder() {
		return selectedFolder;
	}

	/**
	 * Set by the profile selection page when moving forward; it holds the folder whose items are
	 * exported.
	 */
	public void setSelectedFolder(Daisho_OutlookFolder selectedFolder) {
		this.selectedFolder = selectedFolder;
	}
}

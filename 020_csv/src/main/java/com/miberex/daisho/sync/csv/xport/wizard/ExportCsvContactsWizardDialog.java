package com.miberex.daisho.sync.csv.xport.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Customized WizardDialog, which controls the behaviour of the "Next" button depending on the current page.
 *
 */
public class ExportCsvContactsWizardDialog extends WizardDialog {

	public ExportCsvContactsWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	// On the first, the contacts and the columns page, the "Next" button calls a special function before it moves to the next page
	@Override
	protected void nextPressed() {
		// Pages are told apart by name, so each branch's cast relies on the page having been
		// created with the matching E_WizardPageNames string.
		if (getCurrentPage().getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_FIRSTPAGE.getString())) {
			// if the current page is the WP_ExportContactsCsv_FirstPage, the "Next" button calls the nextPressed() function from the current page and checks, if the next page is going to be the WP_ExportContactsCsv_ChooseContacts page. If yes, it calls the populateTableViewer() function from the next page to populate the viewer 
			WP_ExportContactsCsv_FirstPage currentPage = (WP_ExportContactsCsv_FirstPage) getCurrentPage();
			// The wizard only advances when the first page's nextPressed() returns true, so that
			// page can veto the move.
			if (currentPage.nextPressed()) {
				// The contacts viewer is filled before the move, so it already shows data when
				// that page appears.
				if (currentPage.getNextPage().getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECONTACTS.getString())) {
					WP_ExportContactsCsv_ChooseContacts nextPage = (WP_ExportContactsCsv_ChooseContacts)((W_Contacts_Export_Csv)getWizard()).getPage(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECONTACTS.getString());
					nextPage.populateTableViewer();
				}
				super.nextPressed();
			}
		} else if (getCurrentPage().getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECONTACTS.getString())) {
			// if the current page is the WP_ExportContactsCsv_ChooseContacts page, the "Next" button calls the nextPressed() function from the current page
			WP_ExportContactsCsv_ChooseContacts currentPage = (WP_ExportContactsCsv_ChooseContacts) getCurrentPage();
			// Unlike the first page, the result here is not checked and the wizard always
			// advances.
			currentPage.nextPressed();
			super.nextPressed();
		} else if (getCurrentPage().getName().equals(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECOLUMNS.getString())) {
			// if the current page is the WP_ExportContactsCsv_ChooseColumns page, the "Next" button calls the nextPressed() function from the current page
			WP_ExportContactsCsv_ChooseColumns currentPage = (WP_ExportContactsCsv_ChooseColumns) getCurrentPage();
			currentPage.nextPressed();
			super.nextPressed();
		}
	}
}

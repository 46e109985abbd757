package com.miberex.daisho.mail.emailMessages.data_import.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of the Outlook e-mail import: on Next from the import-type page it hands the choices to
 * the wizard and starts the import on the importing page.
 */
public class ImportEmailMessagesWizardDialog extends WizardDialog {

	public ImportEmailMessagesWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void nextPressed() {
		if (getCurrentPage().getName().equals(E_WizardPageNames.EMAILMESSAGES_IMPORT_IMPORTTYPE.getString())) {
			((WP_EmailMessages_ImportType) getCurrentPage()).nextPressed();
			// After super.nextPressed the current page is the importing page, which the cast below
			// relies on.
			super.nextPressed();
			WP_EmailMessages_Importing importingPage = (WP_EmailMessages_Importing) getCurrentPage();
			importingPage.initializeImportingThread();
			importingPage.startImporting();
			// Returns so super.nextPressed is not called a second time.
			return;
		}
		super.nextPressed();
	}
}

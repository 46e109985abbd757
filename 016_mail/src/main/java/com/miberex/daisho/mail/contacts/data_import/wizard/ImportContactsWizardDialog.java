package com.miberex.daisho.mail.contacts.data_import.wizard;

import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of the Outlook contact import: on Next it lets the folder page read the contacts into
 * the list page, and the list page start the import.
 */
public class ImportContactsWizardDialog extends WizardDialog {

	public ImportContactsWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void nextPressed() {
		String pageName = getCurrentPage().getName();
		// The contacts go to the list page before super.nextPressed, so that page shows them when
		// it opens.
		if (pageName.equals(E_WizardPageNames.CONTACTS_PROFILES.getString())) {
			List<Daisho_OutlookContact> contacts = ((WP_Contacts_ProfileSelection) getCurrentPage()).nextPressed();
			WP_Contacts_DisplayList displayList = (WP_Contacts_DisplayList) getWizard().getPage(E_WizardPageNames.CONTACTS_DISPLAYLIST.getString());
			displayList.setContacts(contacts);
		} else if (pageName.equals(E_WizardPageNames.CONTACTS_DISPLAYLIST.getString())) {
			((WP_Contacts_DisplayList) getCurrentPage()).nextPressed();
		}
		// Runs last, so the page work above is done before the current page changes.
		super.nextPressed();
	}
}

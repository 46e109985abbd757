/*
 * Shows the first step of the export wizard, holding the invite message panel and updating the
 * page's completion state and error text as the user edits. The page is registered under the name
 * "message", which the contact selection page uses to look it up and read the message and the
 * sharing choice when an export starts.
 */
package com.miberex.daisho.skype.wizard;

import com.miberex.daisho.skype.widgets.SkypeInviteComposite;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class ExportContactMessagePage extends WizardPage implements ModifyListener {

	private SkypeInviteComposite container = null;

	public ExportContactMessagePage() {
		// This page name is the key that ExportContactSelectionPage.getMessagePage passes to
		// getWizard().getPage.
		super("message"); //$NON-NLS-1$
		setTitle(Messages.getString("ExportContactMessagePage.1")); //$NON-NLS-1$
		setDescription(Messages.getString("ExportContactMessagePage.2")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		container = new SkypeInviteComposite(parent, SWT.NONE);
		setControl(container);
		// Registering this page as the text's modify listener means every edit re-runs the
		// completion check in modifyText.
		container.addModifyListener(this);
		setPageComplete(container.isPageComplete());
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// No modify event fires until the user edits, so the initial page-complete state is set
		// in createControl.
		if(!container.isPageComplete()){
			// Editing the text back to the default message shows this error and blocks moving on.
			setErrorMessage(Messages.getString("ExportContactMessagePage.0")); //$NON-NLS-1$
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public String getAuthMessage() {
		// The container only exists after createControl, so these accessors need the page's
		// control to have been created.
		return container.getMessage();
	}

	public boolean isAuthorizeUsers() {
		return container.getShareContactDetails();
	}

}

package com.miberex.daisho.skype.wizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Page order matters: the selection page looks up the "message" page by name to read its text.
 */
public class ExportWizard extends Wizard {
	
	public ExportWizard() {
		super();
		// Getting started requires a message to be sent out  
		addPage(new ExportContactMessagePage());
		// Choose which contacts should be exported
		addPage(new ExportContactSelectionPage());
		// Give notice that the process has finished
		addPage(new ExportContactFinishPage());
	}

	@Override
	public boolean performFinish() {
		// All work happens on the selection page, so finishing just closes the wizard.
		return true;
	}
}

package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.wizard.ExportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Sends Skype contact requests to contacts, through the export wizard.
 */
public class ExportToSkypeAction extends Action {

	public ExportToSkypeAction() {
		super(Messages.getString("ExportToSkypeAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// Opens a modal wizard on the active window. This must run on the UI thread, where there
		// is an active workbench window.
		new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new ExportWizard()).open();
	}
}

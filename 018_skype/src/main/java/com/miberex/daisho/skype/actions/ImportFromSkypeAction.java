/*
 * Menu action that opens the Skype contact import dialog on the active workbench window's shell,
 * so it must run on the UI thread while a workbench window is active.
 */
package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.wizard.SkypeContactImportDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Imports Skype friends that are not yet contacts.
 */
public class ImportFromSkypeAction extends Action {

	public ImportFromSkypeAction() {
		super(Messages.getString("ImportFromSkypeAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		new SkypeContactImportDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).open();
	}
}

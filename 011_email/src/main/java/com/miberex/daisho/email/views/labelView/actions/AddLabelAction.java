/*
 * Menu action that opens the new-tag dialog on the workbench window's shell.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.email.views.labelView.NewTagDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddLabelAction extends Action {

	/**
	 * The shell is resolved at construction, so an active workbench window must exist when the
	 * action is created.
	 */
	private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	
	public AddLabelAction() {
		setText(Messages.getString("TagMenuManager.0")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		NewTagDialog dtd = new NewTagDialog(shell);
		dtd.open();
	}

}

/*
 * Menu action whose label and launched address both come from the actions message bundle; run
 * hands the address to the desktop's default program.
 */
package com.miberex.daisho.skype.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * Opens the Skype download page.
 */
public class GetSkypeAction extends Action {

	public GetSkypeAction() {
		super(Messages.getString("GetSkypeAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		Program.launch(Messages.getString("GetSkypeAction.1")); //$NON-NLS-1$
	}
}

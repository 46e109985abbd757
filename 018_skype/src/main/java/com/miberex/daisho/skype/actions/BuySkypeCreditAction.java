package com.miberex.daisho.skype.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * Opens the page where Skype credit is bought.
 */
public class BuySkypeCreditAction extends Action {

	public BuySkypeCreditAction() {
		super(Messages.getString("BuySkypeCreditAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The address comes from the message bundle, so it can differ by locale.
		Program.launch(Messages.getString("BuySkypeCreditAction.1")); //$NON-NLS-1$
	}
}

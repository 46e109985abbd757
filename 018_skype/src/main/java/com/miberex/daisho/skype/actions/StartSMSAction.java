/*
 * Menu action that SkypeMenuManager creates for each mobile number. It checks the Skype connection
 * first, then asks for the text in SendSMSDialog, which is given the number and the contact name.
 */
package com.miberex.daisho.skype.actions;

import com.miberex.daisho.skype.utils.SkypeConnectionManager;
import com.miberex.daisho.skype.widgets.SendSMSDialog;
import com.skype.Skype;
import com.skype.SkypeException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Asks for the text of an SMS to a telephone number and sends it through Skype.
 */
public class StartSMSAction extends Action {

	private final String number;

	private final String name;

	public StartSMSAction(String number, String name) {
		this.number = number;
		this.name = name;
	}

	@Override
	public void run() {
		if (SkypeConnectionManager.getInstance().isConnected(true)) {
			SendSMSDialog dialog = new SendSMSDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), number, name);
			// Cancelling sends nothing; the message is read from the dialog only after it was
			// closed with OK.
			if (dialog.open() == Window.OK) {
				try {
					Skype.sendSMS(number, dialog.getMessage());
				} catch (SkypeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

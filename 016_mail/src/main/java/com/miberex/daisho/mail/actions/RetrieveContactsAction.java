/*
 * Menu action that opens the contacts import wizard with a W_Contacts wizard while the trial is
 * active, and after the trial ends asks whether to start product activation. init must run before
 * run, since the wizard's parent shell comes from the stored window.
 */
package com.miberex.daisho.mail.actions;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.activation.ui.actions.LicensingAction;
import com.miberex.daisho.mail.contacts.data_import.wizard.ImportContactsWizardDialog;
import com.miberex.daisho.mail.contacts.data_import.wizard.W_Contacts;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class RetrieveContactsAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Assigned in init; only read in run for the wizard's parent shell.
	 */
	private IWorkbenchWindow window;

	public RetrieveContactsAction() {

	}

	@Override
	public void run(IAction action) {
		if (!RegistrationImpl.getInstance().isTrialOver()) {
			ImportContactsWizardDialog wizard = new ImportContactsWizardDialog(this.window.getShell(), new W_Contacts());
			wizard.open();
		} else {
			// Open dialog asking if user wants to activate product
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			// The two keys give the question's title and message; the export, import and email
			// actions reuse these same keys.
			boolean answer = MessageDialog
					.openQuestion(
							shell,
							Messages.getString("RetrieveContactsAction.0"), Messages.getString("RetrieveContactsAction.1")); //$NON-NLS-1$ //$NON-NLS-2$
			// Only a yes answer starts activation; declining closes the dialog and the action does
			// nothing further.
			if (answer == true) {
				LicensingAction activationAction = new LicensingAction();
				activationAction.run(null); // Starts the activation process
			}
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		return;
	}

	@Override
	public void dispose() {
		return;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

}

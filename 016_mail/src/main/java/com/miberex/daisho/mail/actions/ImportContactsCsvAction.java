/*
 * Menu action that opens the contacts CSV import wizard during the trial and, after the trial has
 * ended, offers to launch product activation. init stores the workbench window before run uses its
 * shell. Unlike the sibling actions, run wraps both branches in a catch-all that prints any
 * exception's stack trace and returns normally.
 */
package com.miberex.daisho.mail.actions;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.activation.ui.actions.LicensingAction;
import com.miberex.daisho.sync.csv.mport.wizard.ImportCsvContactsWizardDialog;
import com.miberex.daisho.sync.csv.mport.wizard.W_Contacts_Import_Csv;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ImportContactsCsvAction extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Supplied by init; run takes the wizard's parent shell from it.
	 */
	private IWorkbenchWindow window;

	public ImportContactsCsvAction() {

	}

	@Override
	public void run(IAction action) {
		// Any exception from the registration check, the wizard or the activation flow is printed
		// and swallowed, so the action never passes a failure back to the workbench.
		try {
			if (!RegistrationImpl.getInstance().isTrialOver()) {
				ImportCsvContactsWizardDialog wizard = new ImportCsvContactsWizardDialog(this.window.getShell(), new W_Contacts_Import_Csv());
				wizard.open();
			} else {
				// Open dialog asking if user wants to activate product
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell shell = window.getShell();
				boolean answer = MessageDialog
						.openQuestion(
								shell,
								Messages.getString("RetrieveContactsAction.0"), Messages.getString("RetrieveContactsAction.1")); //$NON-NLS-1$ //$NON-NLS-2$
				if (answer == true) {
					LicensingAction activationAction = new LicensingAction();
					activationAction.run(null); // Starts the activation
													// process
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

}

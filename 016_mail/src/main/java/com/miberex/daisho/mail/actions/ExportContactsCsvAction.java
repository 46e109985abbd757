/*
 * Menu action that opens the contacts CSV export wizard while the trial period is running and,
 * once the trial is over, asks whether to start product activation instead. The workbench hands
 * over its window through init, and run then uses that window's shell as the wizard parent.
 */
package com.miberex.daisho.mail.actions;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.activation.ui.actions.LicensingAction;
import com.miberex.daisho.sync.csv.xport.wizard.ExportCsvContactsWizardDialog;
import com.miberex.daisho.sync.csv.xport.wizard.W_Contacts_Export_Csv;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ExportContactsCsvAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Set by init and read only in run, so run depends on init having been called first.
	 */
	private IWorkbenchWindow window;

	public ExportContactsCsvAction() {

	}

	@Override
	public void run(IAction action) {
		// Registration state is queried on each run, so the branch follows the trial status at the
		// moment of the click.
		if (!RegistrationImpl.getInstance().isTrialOver()) {
			WizardDialog wizard = new ExportCsvContactsWizardDialog(this.window
					.getShell(), new W_Contacts_Export_Csv());
			wizard.open();
		} else {
			// Open dialog asking if user wants to activate product
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			// The question dialog's parent is the currently active workbench window, not the
			// stored field.
			Shell shell = window.getShell();
			boolean answer = MessageDialog
					.openQuestion(
							shell,
							Messages.getString("RetrieveContactsAction.0"), Messages.getString("RetrieveContactsAction.1")); //$NON-NLS-1$ //$NON-NLS-2$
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

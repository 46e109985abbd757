/*
 * Menu action that opens the email messages import wizard during the trial and, once the trial has
 * expired, offers to run product activation. The window stored by init supplies the wizard's
 * parent shell, while the activation question is parented to whichever workbench window is active
 * at that moment.
 */
package com.miberex.daisho.mail.actions;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.activation.ui.actions.LicensingAction;
import com.miberex.daisho.mail.emailMessages.data_import.wizard.ImportEmailMessagesWizardDialog;
import com.miberex.daisho.mail.emailMessages.data_import.wizard.W_EmailMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class RetrieveEmailMessagesAction extends Action implements
		IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public RetrieveEmailMessagesAction() {

	}

	@Override
	public void run(IAction action) {
		// The trial flag is read from the registration singleton on every invocation.
		if (!RegistrationImpl.getInstance().isTrialOver()) {
			WizardDialog wizard = null;
			wizard = new ImportEmailMessagesWizardDialog(this.window.getShell(), new W_EmailMessages());
			wizard.open();
		} else {
			// Open dialog asking if user wants to activate product
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			// openQuestion blocks until the user answers and returns true only for Yes.
			boolean answer = MessageDialog
					.openQuestion(
							shell,
							Messages.getString("RetrieveContactsAction.0"), Messages.getString("RetrieveContactsAction.1")); //$NON-NLS-1$ //$NON-NLS-2$
			if (answer == true) {
				LicensingAction activationAction = new LicensingAction();
				// Activation is started directly with a null IAction argument.
				activationAction.run(null);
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

/*
 * Workbench action that shows the registration dialog and disables itself once the dialog reports
 * success.
 */
package com.miberex.daisho.activation.ui.registration;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class RegisterAction 
	extends Action 
	implements IWorkbenchWindowActionDelegate  {

	private Shell shell = null;

	public RegisterAction() {
		super(Messages.getString("RegisterAction.0")); //$NON-NLS-1$
	}
	
	public void run() {
		// Used as a plain JFace Action, it gets no workbench init call, so it binds to the active
		// window's shell before running.
		init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		run(this);
	}
	
	
	public void run(IAction action) {
		// Does nothing without a live shell, for example after dispose() has cleared it.
		if (shell != null && ! shell.isDisposed()) {
			boolean result = RegistrationDialog.show(shell);
			/* Disable the action once the dialog reports success */
			if (result) {
				setEnabled(false);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
		shell = null;
	}

	public void init(IWorkbenchWindow window) {
		shell = window.getShell();
	}

}

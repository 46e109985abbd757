package com.miberex.daisho.activation.ui.actions;

import com.miberex.daisho.activation.ui.LicensingWizard;
import com.miberex.daisho.activation.ui.LicensingWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the LicensingWizardDialog to guide the user through the process of
 * acquiring a product license.
 */
public class LicensingAction implements IWorkbenchWindowActionDelegate {

	/** set in the local init method and used as the parent shell */
	Shell shell = null;

	/**
	 * Opens the LicensingWizardDialog that will assist the user in acquiring
	 * a product license.<p>
	 * 
	 * Actions delegate's run method.
	 */
	public void run(IAction action) {
		// fall back to the active window's shell if init was not called
		if (shell == null) {
			// Throws NullPointerException if no workbench window is active.
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		final LicensingWizardDialog dialog = 
			new LicensingWizardDialog(shell, new LicensingWizard());
		// Minimum page size in pixels, 400 wide by 500 high.
		dialog.setMinimumPageSize(400, 500);
		dialog.setHelpAvailable(true);
		// Blocks until the wizard dialog closes.
		dialog.open();	
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// This shell becomes the parent of every dialog this action opens.
		shell = window.getShell();
	}

}

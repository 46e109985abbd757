/*
 * Menu action that either tells the user the product is already licensed or, when it is not, tests
 * whether the activation server is reachable before opening the licensing wizard. The wizard opens
 * only if a plain TCP connection to the server succeeds; any failure ends in an error dialog. The
 * window handed in through init supplies the parent shell for that error.
 */
package com.miberex.daisho.activation.actions;

import com.miberex.daisho.core.activation.internal.LicensingImpl;
import com.miberex.daisho.activation.wizard.LicensingWizard;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.prefs.Core_Preferences;

import java.net.Socket;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Described as a menu processor, this manages the display of the Licensing Wizard.
 * 
 * 
 */
public class LicensingAction extends Action implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by init; if it is still null when getShell runs, it is filled from the active workbench
	 * window.
	 */
	private IWorkbenchWindow window = null;

	public void run(IAction action) {
		if (LicensingImpl.getInstance()
				.isLicensed()) {
			MessageDialog.openInformation(Display.getCurrent()
					.getActiveShell(), "", Messages.getString("LicensingAction.1"));
		} else {
			DO_WorkEnvironment dhEnv = DH_WorkEnvironment_Handler.getInstance()
					.getCurrentWorkEnvironment();
			// Applied before the socket below, so the connection attempt happens with the work
			// environment's proxy settings already in place.
			dhEnv.applyProxySettings();
			try {
			// The connection is only a reachability test on fixed port 8334. Resolution or
			// connection failures land in the catch and fall through to the error dialog.
			Socket mySocket = new Socket(Core_Preferences.getInstance()
					.getActivationServer(), 8334);
			if (mySocket.isConnected()) {
				// Closed at once because nothing is sent; the wizard does its own communication.
				mySocket.close();
				// domain resolves
				WizardDialog dlg = new WizardDialog(new Shell(), new LicensingWizard());
				dlg.setMinimumPageSize(500, 340);
				dlg.open();
				// Returning here skips the error dialog that follows the try block.
				return;
			}
			} catch (Exception e) {
				// server unreachable, reported below
			}
			MessageDialog.openError(getShell(), Messages.getString("LicensingAction.0"),
					Messages.getString("LicensingAction.2"));
		}
	}

	private Shell getShell() {
		if (window == null) {
			window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
		}
		return window.getShell();
	}

	/**
	 * Provided by the IWorkbenchWindowActionDelegate interface.
	 */
	public void dispose() {
		// No resources to dispose.
	}

	/**
	 * Provided by the IWorkbenchWindowActionDelegate interface.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Provided by the IWorkbenchWindowActionDelegate interface.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Doesn't need to do anything.
	}
}

/*
 * Perspective listener that checks the trial state whenever a perspective is activated. If the
 * registration reports the trial is over, it opens a NagShell on the active window's display;
 * other perspective changes are ignored.
 */
package com.miberex.daisho.activation.check;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Performs checks for licensing state each time the perspective changes
 * 
 * 
 */
public class LicenseChecker implements IPerspectiveListener {

	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		IWorkbenchWindow myWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		Shell myShell = myWindow.getShell();
		
		// Runs on every activation, so the nag window can reappear each time the user switches
		// perspective.
		if (RegistrationImpl.getInstance().isTrialOver()) {
			NagShell myNaggingShell = new NagShell(myShell
					.getDisplay(), SWT.TITLE);
			myNaggingShell.open();
		}
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
	}

}

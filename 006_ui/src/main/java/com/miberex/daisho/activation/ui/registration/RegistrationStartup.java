/*
 * Schedules the registration prompt at workbench start-up. earlyStartup checks that the license is
 * NOT_REGISTERED and that the stored preference does not suppress the prompt, then starts a plain
 * thread. That thread waits 5000 ms and passes ShowRegistrationDialog to the display with
 * asyncExec, so the dialog opens on the UI thread over the active workbench window's shell.
 */
package com.miberex.daisho.activation.ui.registration;

import com.miberex.daisho.core.activation.LicenseStatus;
import com.miberex.daisho.core.activation.LicenseUtil;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class RegistrationStartup implements IStartup {
	private static final Logger log = Logger.getLogger(RegistrationStartup.class);
	
	private static final long REGISTRATION_WAIT_PERIOD = 5000;
	
	private final RegistrationPreferences prefs = new RegistrationPreferences();
	
	@Override
	public void earlyStartup() {
		if (notRegistered() && !prefs.dontShowRegistrationDialog()) {
			startRegistrationThread();
		}
	}
	
	private boolean notRegistered() {
		if (LicenseUtil.getStatus() == LicenseStatus.NOT_REGISTERED) {
			return true;
		}
		
		return false;
	}
	
	private void startRegistrationThread() {
		Runnable runnable = new StartupPause();
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void showRegistrationDialog() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// show checks the registration status again, since it may have changed during the wait.
		RegistrationDialog.show(shell);
	}

	private class ShowRegistrationDialog implements Runnable {
		@Override
		public void run() {
			showRegistrationDialog();
		}
	}
	
	private class StartupPause implements Runnable {
		@Override
		public void run() {
			try {
				log.debug("Preparing to show registration dialog. Sleeping for " + REGISTRATION_WAIT_PERIOD + "ms");
				// If the wait is interrupted, only a warning is logged and the dialog is never
				// shown.
				Thread.sleep(REGISTRATION_WAIT_PERIOD);
				Runnable runnable = new ShowRegistrationDialog();
				Display.getDefault().asyncExec(runnable);
			} catch (InterruptedException e) {
				log.warn(e.getMessage(), e);
			}
		}
	}
}

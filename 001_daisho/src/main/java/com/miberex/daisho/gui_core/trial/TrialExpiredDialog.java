package com.miberex.daisho.gui_core.trial;

import org.eclipse.swt.widgets.Display;

/**
 * Tells a user whose trial is over why an action is refused: the licence dialog with the given
 * message, shown whatever the "don't show again" preference says (never with a full licence).
 */
public class TrialExpiredDialog {

	private TrialExpiredDialog() {
	}

	public static void showTrialDialogWithMessage(String message) {
		// The true flag forces the dialog even after the user chose not to see it again. The
		// active shell is null while no application window has focus.
		LicenseDialog.showLicenseDialog(Display.getDefault().getActiveShell(), message, true);
	}
}

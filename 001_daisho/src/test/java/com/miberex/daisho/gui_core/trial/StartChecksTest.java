package com.miberex.daisho.gui_core.trial;

import static org.junit.Assert.*;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.netbook.NetbookModeCheckDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Job 7: the checks of the start. The trial nag (the program runs as a trial) keeps coming until the
 * user ticks "don't show again"; the netbook check's answer switches the mode on and, ticked, stops
 * the check.
 */
public class StartChecksTest {

	/**
	 * The tests change shared preferences and restore them in their finally blocks.
	 */
	private final Core_Preferences prefs = Core_Preferences.getInstance();

	@Test
	public void trialNagIsShownUntilTheUserSaysNotAgain() {
		prefs.setShowLicenseDialog(true); // as on a new installation
		try {
			boolean[] shown = UiTestUtil.onNextDialog(LicenseDialog.class,
					s -> UiTestUtil.press(s, Messages.getString("LicenseDialog.0")));
			LicenseDialog.showLicenseDialog(UiTestUtil.windowShell()); // as the advisor's postStartup
			assertTrue(shown[0]);
			// Closing without the tick leaves the nag on.
			assertTrue(prefs.getShowLicenseDialog());

			shown = UiTestUtil.onNextDialog(LicenseDialog.class, s -> {
				tick(s);
				UiTestUtil.press(s, Messages.getString("LicenseDialog.0"));
			});
			LicenseDialog.showLicenseDialog(UiTestUtil.windowShell());
			assertTrue(shown[0]);
			// Closing with the tick turns the nag off.
			assertFalse(prefs.getShowLicenseDialog());

			shown = UiTestUtil.onNextDialog(LicenseDialog.class, s -> {
			});
			LicenseDialog.showLicenseDialog(UiTestUtil.windowShell());
			// Runs pending events, so a dialog opened later would also have been seen.
			while (Display.getCurrent().readAndDispatch())
				;
			assertFalse("shown again", shown[0]);
		} finally {
			// Leaves the nag off for the tests that follow.
			prefs.setShowLicenseDialog(false);
		}
	}

	@Test
	public void netbookAnswerSwitchesTheModeOnAndStopsTheCheck() {
		NetbookModeCheckDialog dialog = new NetbookModeCheckDialog(UiTestUtil.windowShell()) {
		};
		// Not blocking, so the test can tick and press once open returns.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			tick(dialog.getShell());
			UiTestUtil.press(dialog.getShell(), IDialogConstants.YES_LABEL);
			assertTrue(prefs.isNetbookMode());
			assertFalse(prefs.doNetbookResolutionCheck());
		} finally {
			// Restores the starting state: mode off, check on.
			prefs.setNetbookMode(false);
			prefs.setDoNetbookResolutionCheck(true);
		}
	}

	/** Ticks the dialog's "don't ask/show again" box. */
	private static void tick(Shell shell) {
		// Ticks every check box in the shell, so the "don't ask/show again" box must be the only
		// one.
		for (Button box : UiTestUtil.find(shell, Button.class))
			if ((box.getStyle() & SWT.CHECK) != 0)
				box.setSelection(true);
	}
}

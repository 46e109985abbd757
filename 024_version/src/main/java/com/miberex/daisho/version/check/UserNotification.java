package com.miberex.daisho.version.check;

import com.miberex.daisho.gui_core.dialogs.CheckboxMessageDialog;
import com.miberex.daisho.version.VersionInfo;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles what to do after having obtained the information that a new version
 * of Daisho has been published.
 * 
 */
public class UserNotification {

	public static String TITLE = Messages.getString("UserNotification_0");

	public static String MESSAGE = Messages.getString("UserNotification_1");

	public static String CHECKBOX_MESSAGE = Messages.getString("UserNotification_2");

	/**
	 * Show a user prompt informing the user about the new version of Daisho.
	 * 
	 * A checkbox to not be informed again is added:
	 * <ul>
	 * <li>If the checkbox is selected, the user will not be informed about new
	 * versions again.</li>
	 * <li>If the user clicks "yes" to view the newest version, the default
	 * language web page is shown.
	 * <li>If the user clicks "no", no web page is shown.
	 * </ul>
	 * 
	 * @param latest
	 *            The version information as requested from the server.
	 */
	public static void notifyUserOfNewVersion(final VersionInfo latest) {
		// The dialog must run on the SWT UI thread. Calling this from the checker thread would
		// fail without asyncExec.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Uses the active workbench window when the runnable runs. If there is none,
				// the currently active shell of the display is used instead.
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell shell = window != null ? window.getShell()
						: Display.getDefault().getActiveShell();
				promptUser(shell, latest);
			}
		});
	}

	private static void promptUser(Shell shell, VersionInfo info) {
		String version = info.getVersion().toString();
		// MESSAGE is expected to contain one format placeholder for the version string.
		String message = String.format(MESSAGE, version);
		CheckboxMessageDialog dialog = new CheckboxMessageDialog(shell, TITLE,
				message);
		CheckboxMessageDialog.CheckButton checkButton = dialog.getCheckButton(CHECKBOX_MESSAGE, false);

		dialog.addCheckBoxes(new CheckboxMessageDialog.CheckButton[] { checkButton });
		dialog.addButton(CheckboxMessageDialog.YES);
		dialog.addButton(CheckboxMessageDialog.NO);
		
		// 2: the user chose to view the new version
		if (dialog.open() == 2) {
			showURLFor(info);
		}

		// The checkbox state is always saved, even when unchecked, so it can clear an earlier "do
		// not ask" setting.
		setDontShowAgain(checkButton.getSelection());
	}

	private static void showURLFor(VersionInfo info) {
		String url = info.getDefaultURL();
		if (url == null) {
			return;
		}
		url = url.trim();
		// Only absolute http or https URLs with a host are launched. Any other value is silently
		// ignored.
		if (isWebURL(url)) {
			Program.launch(url);
		}
	}

	private static boolean isWebURL(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private static void setDontShowAgain(boolean checkboxSelection) {
		Preferences.setDoNotAskAgain(checkboxSelection);
	}

}

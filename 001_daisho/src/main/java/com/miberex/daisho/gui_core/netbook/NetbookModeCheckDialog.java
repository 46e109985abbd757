/*
 * At startup, asks whether to switch to netbook mode when the primary monitor is small, and stores
 * the answers in the shared preferences. doStartupCheck decides whether to show the dialog at all.
 * createDialogArea must run before either button handler, because both handlers read the check box
 * it creates. Yes turns netbook mode on and No leaves it unchanged. Either way, the check box
 * decides whether the question is asked again.
 */
package com.miberex.daisho.gui_core.netbook;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NetbookModeCheckDialog extends TitleAreaDialog {
	private static final int MIN_HEIGHT = 800;
	private static final int MIN_WIDTH = 1024;

	final static Core_Preferences prefs = Core_Preferences.getInstance();
	private Button dontAskAgainButton;

	protected NetbookModeCheckDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
			container.setLayout(new GridLayout());
			final Label label = new Label(container, SWT.WRAP);
			label.setText(Messages.NetbookModeCheckDialog_0);
			this.dontAskAgainButton = new Button(container, SWT.CHECK);
			this.dontAskAgainButton.setText(Messages.NetbookModeCheckDialog_1);
			this.dontAskAgainButton.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true));

		this.setTitle(Messages.NetbookModeCheckDialog_2);
		this.setMessage(Messages.NetbookModeCheckDialog_3);

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, OK, IDialogConstants.YES_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.NO_LABEL, false);
	}

	@Override
	protected void okPressed() {

		// The check box is inverted, so ticking it turns the future resolution check off.
		prefs.setDoNetbookResolutionCheck(!this.dontAskAgainButton.getSelection());
		prefs.setNetbookMode(true);
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		prefs.setDoNetbookResolutionCheck(!this.dontAskAgainButton.getSelection());
		super.cancelPressed();
	}

	public static void doStartupCheck() {
		// The dialog is skipped when the user opted out earlier or netbook mode is already on.
		if (prefs.doNetbookResolutionCheck() && !prefs.isNetbookMode()) {
			final Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
			// Either side at or below its limit is enough: 1366x768 and 1280x800 both open the
			// dialog, while 1920x1080 does not.
			if (bounds.width <= MIN_WIDTH || bounds.height <= MIN_HEIGHT) {
				final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				new NetbookModeCheckDialog(shell).open();
			}
		}

	}

}

/*
 * Shows a database error in a dialog with a wrapped text body and three buttons: Close, New and
 * Open. New and Open each run a further dialog on this dialog's shell. If that dialog is
 * cancelled, this one stays up; otherwise this one closes. When a button closes it, open() returns
 * that button's id, so callers can compare the result with CLOSE_ID and the two custom ids.
 */
package com.miberex.daisho.gui.error;

import com.miberex.daisho.gui.dialogs.Dialog_NewDb;
import com.miberex.daisho.gui.dialogs.Dialog_OpenDb;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DatabaseErrorDialog extends TitleAreaDialog {

	/**
	 * Custom button id; buttonPressed passes it to setReturnCode, so open() returns it after the
	 * Open path completes.
	 */
	private static final int OPEN_DB_ID = 1026;

	private static final int NEW_DB_ID = 1025;

	/**
	 * Full body text, built once in the constructor and shown by the label.
	 */
	private final String DIALOG_TEXT;

	public DatabaseErrorDialog(Shell parentShell) {
		this(parentShell, Messages.getString("DatabaseErrorDialog.0")); //$NON-NLS-1$
	}

	public DatabaseErrorDialog(Shell parentShell, String errorDetail) {
		super(parentShell);
		// The detail comes first and the four message pieces follow with no separator added, so
		// any spacing must be inside the strings.
		DIALOG_TEXT = errorDetail
				+ Messages.getString("DatabaseErrorDialog.1") //$NON-NLS-1$
				+ Messages.getString("DatabaseErrorDialog.2") //$NON-NLS-1$
				+ Messages.getString("DatabaseErrorDialog.3") //$NON-NLS-1$
				+ Messages.getString("DatabaseErrorDialog.4"); //$NON-NLS-1$

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		// WRAP with horizontal fill makes long text break at the dialog's width instead of
		// widening it.
		Label label = new Label(container, SWT.WRAP);
		label.setText(DIALOG_TEXT);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				true, false));

		setMessage(Messages.getString("DatabaseErrorDialog.5")); //$NON-NLS-1$
		setTitle(Messages.getString("DatabaseErrorDialog.6")); //$NON-NLS-1$

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close is the default button, so Enter selects it.
		createButton(parent, IDialogConstants.CLOSE_ID, Messages.getString("DatabaseErrorDialog.7"), true); //$NON-NLS-1$
		createButton(parent, NEW_DB_ID, Messages.getString("DatabaseErrorDialog.8"), false); //$NON-NLS-1$
		createButton(parent, OPEN_DB_ID, Messages.getString("DatabaseErrorDialog.9"), false); //$NON-NLS-1$

	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.CLOSE_ID:

			break;
		case NEW_DB_ID:
			Dialog_NewDb dialog = new Dialog_NewDb(this.getShell());
			int result = dialog.open();
			// cancelling the sub-dialog keeps this dialog open
			if (result == Dialog.CANCEL) {
				return;
			}
			break;
		case OPEN_DB_ID:
			Dialog_OpenDb dialog2 = new Dialog_OpenDb(this.getShell());
			int result2 = dialog2.open();
			if (result2 == Dialog.CANCEL) {
				return;
			}
			break;
		}
		// Reached for Close, for any id the switch does not list, and after a sub-dialog that was
		// not cancelled.
		setReturnCode(buttonId);
		close();

	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 500 by 375 pixels, replacing the size computed from the content.
		return new Point(500, 375);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DatabaseErrorDialog.10")); //$NON-NLS-1$
	}

}

/*
 * Modal SWT dialog that asks for a new password typed twice and returns it, or null on cancel.
 * open builds the widgets and runs a nested event loop until ok or cancel disposes the shell; ok
 * proceeds only when both fields hold identical text. Key-release listeners on both fields
 * recolour them red while they differ and black once they match.
 */
package com.miberex.daisho.core.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetPasswordDialog extends Dialog {
	private Label confirmPasswordLabel;
	private Label newPasswordLabel;
	private Label youAreAboutLabel;
	private Button cancelButton;
	private Button okButton;
	private Text newPasswordText;
	private Text confirmPasswordText;
	/**
	 * Allocated on the default device (null) as each dialog is constructed; used only as text
	 * foregrounds.
	 */
	private Color red = new Color(null, 255, 0, 0);
	private Color black = new Color(null, 0, 0, 0);

	/**
	 * null unless ok succeeds; open returns it, so closing through the title bar on a first open
	 * also yields null.
	 */
	protected String result;
	protected Shell shell;

	public SetPasswordDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * Blocks until the shell is disposed by ok, cancel or the window's close button.
	 */
	public String open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Edges use FormAttachment(0, n), fixed pixel offsets from the parent's top or left, inside a
	 * 262x183 shell.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER
				| SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(262, 183);
		shell.setText(Messages.getString("SetPasswordDialog.0")); //$NON-NLS-1$

		Group changeYourPasswordGroup = new Group(shell, SWT.NONE);
		changeYourPasswordGroup.setLayout(new FormLayout());

		FormData fd_changeYourPasswordGroup = new FormData();
		fd_changeYourPasswordGroup.bottom = new FormAttachment(0, 141);
		fd_changeYourPasswordGroup.top = new FormAttachment(0, 10);
		fd_changeYourPasswordGroup.right = new FormAttachment(0, 245);
		fd_changeYourPasswordGroup.left = new FormAttachment(0, 10);
		changeYourPasswordGroup.setLayoutData(fd_changeYourPasswordGroup);
		changeYourPasswordGroup.setText(Messages.getString("SetPasswordDialog.1")); //$NON-NLS-1$

		youAreAboutLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_youAreAboutLabel = new FormData();
		fd_youAreAboutLabel.bottom = new FormAttachment(0, 24);
		fd_youAreAboutLabel.top = new FormAttachment(0, 9);
		fd_youAreAboutLabel.left = new FormAttachment(0, 7);
		youAreAboutLabel.setLayoutData(fd_youAreAboutLabel);
		youAreAboutLabel.setText(Messages.getString("SetPasswordDialog.2")); //$NON-NLS-1$

		newPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_newPasswordLabel = new FormData();
		fd_newPasswordLabel.bottom = new FormAttachment(0, 48);
		fd_newPasswordLabel.top = new FormAttachment(0, 35);
		fd_newPasswordLabel.left = new FormAttachment(0, 7);
		newPasswordLabel.setLayoutData(fd_newPasswordLabel);
		newPasswordLabel.setText(Messages.getString("SetPasswordDialog.3")); //$NON-NLS-1$

		confirmPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_confirmPasswordLabel = new FormData();
		fd_confirmPasswordLabel.bottom = new FormAttachment(0, 73);
		fd_confirmPasswordLabel.top = new FormAttachment(0, 60);
		fd_confirmPasswordLabel.left = new FormAttachment(0, 0);
		confirmPasswordLabel.setLayoutData(fd_confirmPasswordLabel);
		confirmPasswordLabel.setText(Messages.getString("SetPasswordDialog.4")); //$NON-NLS-1$

		confirmPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER
				| SWT.PASSWORD);
		FormData fd_confirmPasswordText = new FormData();
		// The confirm field starts 3 pixels right of its label, and the new-password field aligns
		// its left edge to it so both line up.
		fd_confirmPasswordText.left = new FormAttachment(confirmPasswordLabel,
				3, SWT.RIGHT);
		fd_confirmPasswordText.bottom = new FormAttachment(0, 77);
		fd_confirmPasswordText.top = new FormAttachment(0, 57);
		fd_confirmPasswordText.right = new FormAttachment(0, 224);
		confirmPasswordText.setLayoutData(fd_confirmPasswordText);
		// Rechecks on each key release in either field, so the colours track the comparison while
		// typing.
		confirmPasswordText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				compareNewPasswords();
			}
		});
		confirmPasswordText.setText("");
		// Both fields cap input at 16 characters.
		confirmPasswordText.setTextLimit(16);

		newPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER
				| SWT.PASSWORD);
		FormData fd_newPasswordText = new FormData();
		fd_newPasswordText.left = new FormAttachment(confirmPasswordText, 0,
				SWT.LEFT);
		fd_newPasswordText.bottom = new FormAttachment(0, 52);
		fd_newPasswordText.top = new FormAttachment(0, 32);
		fd_newPasswordText.right = new FormAttachment(0, 224);
		newPasswordText.setLayoutData(fd_newPasswordText);
		newPasswordText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				compareNewPasswords();
			}
		});
		newPasswordText.setText("");
		newPasswordText.setTextLimit(16);

		cancelButton = new Button(changeYourPasswordGroup, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(0, 105);
		fd_cancelButton.top = new FormAttachment(0, 82);
		fd_cancelButton.right = new FormAttachment(0, 224);
		fd_cancelButton.left = new FormAttachment(0, 162);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
		});
		cancelButton.setText(Messages.getString("SetPasswordDialog.9")); //$NON-NLS-1$

		okButton = new Button(changeYourPasswordGroup, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(0, 105);
		fd_okButton.top = new FormAttachment(0, 82);
		fd_okButton.right = new FormAttachment(0, 159);
		fd_okButton.left = new FormAttachment(0, 97);
		okButton.setLayoutData(fd_okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ok();
			}
		});
		okButton.setText(Messages.getString("SetPasswordDialog.8")); //$NON-NLS-1$
		// Tab order runs top to bottom through the fields, then OK before Cancel, unlike creation
		// order.
		changeYourPasswordGroup.setTabList(new Control[] { newPasswordText,
				confirmPasswordText, okButton, cancelButton });
	}

	/**
	 * Disposing ends the event loop in open, which then returns null.
	 */
	protected void cancel() {
		result = null;
		shell.dispose();
	}

	/**
	 * Does nothing on mismatch, leaving the dialog open with both fields red. Two empty fields
	 * match, so an empty password can be returned.
	 */
	protected void ok() {
		if (compareNewPasswords()) {
			result = newPasswordText.getText();
			shell.dispose();
		}
	}

	/**
	 * Sets OK enabled exactly when the fields match; calling compareNewPasswords also updates
	 * their colours.
	 */
	protected void checkPasswords() {
		if (compareNewPasswords()) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

	protected boolean compareNewPasswords() {
		String newPass = newPasswordText.getText();
		String confirmPass = confirmPasswordText.getText();

		if (newPass != null && confirmPass != null) {

			// String.equals is exact and case-sensitive: "Abc" and "abc" differ, and both fields
			// turn red.
			if (newPass.equals(confirmPass)) {
				newPasswordText.setForeground(black);
				confirmPasswordText.setForeground(black);
				return true;
			} else {
				newPasswordText.setForeground(red);
				confirmPasswordText.setForeground(red);
				return false;
			}

		}

		// Reached only if a field reports null text; colours are left as they were.
		return false;
	}
}

/*
 * Modal SWT dialog that asks for the current password and a new one typed twice, returning the new
 * password or null. open builds the widgets and spins a nested event loop until the shell is
 * disposed; ok disposes it only when the old password matches and both new fields agree, while
 * cancel disposes it with a null result. Key-release listeners recolour fields red on mismatch and
 * black on match as the user types, sharing the two Color fields.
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

public class ChangePasswordDialog extends Dialog {
	private Label confirmPasswordLabel;
	private Label newPasswordLabel;
	private Label youAreAboutLabel;
	private Button cancelButton;
	private Label oldPasswordLabel;
	/**
	 * The expected current password, compared with exact, case-sensitive String.equals against the
	 * first field.
	 */
	private String oldPassword = "";
	private Button okButton;
	private Text oldPasswordText;
	private Text newPasswordText;
	private Text confirmPasswordText;
	/**
	 * Created on the default device by passing null; used only as text foregrounds to flag
	 * mismatches in red.
	 */
	private Color red;
	private Color black;

	/**
	 * Stays null unless ok succeeds; open returns it, so closing through the title bar on a first
	 * open also yields null.
	 */
	protected String result;
	protected Shell shell;

	/**
	 * oldPassword must not be null, since compareOldPassword calls equals on it.
	 */
	public ChangePasswordDialog(Shell parent, String oldPassword) {
		super(parent, SWT.NONE);

		this.oldPassword = oldPassword;

		red = new Color(null, 255, 0, 0);
		black = new Color(null, 0, 0, 0);
	}

	/**
	 * Blocks the caller: the loop dispatches events until ok, cancel or the window close button
	 * disposes the shell, then returns result.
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
	 * FormAttachment(0, n) pins an edge n pixels from the parent's top or left, so every position
	 * here is a fixed pixel offset inside a 262x210 shell.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER
				| SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(262, 210);
		shell.setText(Messages.getString("ChangePasswordDialog.1")); //$NON-NLS-1$

		Group changeYourPasswordGroup = new Group(shell, SWT.NONE);
		changeYourPasswordGroup.setLayout(new FormLayout());

		FormData fd_changeYourPasswordGroup = new FormData();
		fd_changeYourPasswordGroup.bottom = new FormAttachment(0, 165);
		fd_changeYourPasswordGroup.top = new FormAttachment(0, 10);
		fd_changeYourPasswordGroup.right = new FormAttachment(0, 245);
		fd_changeYourPasswordGroup.left = new FormAttachment(0, 10);
		changeYourPasswordGroup.setLayoutData(fd_changeYourPasswordGroup);
		changeYourPasswordGroup.setText(Messages.getString("ChangePasswordDialog.2")); //$NON-NLS-1$

		youAreAboutLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_youAreAboutLabel = new FormData();
		fd_youAreAboutLabel.bottom = new FormAttachment(0, 24);
		fd_youAreAboutLabel.top = new FormAttachment(0, 9);
		fd_youAreAboutLabel.left = new FormAttachment(0, 7);
		youAreAboutLabel.setLayoutData(fd_youAreAboutLabel);
		youAreAboutLabel.setText(Messages.getString("ChangePasswordDialog.3")); //$NON-NLS-1$

		oldPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_oldPasswordLabel = new FormData();
		fd_oldPasswordLabel.bottom = new FormAttachment(0, 47);
		fd_oldPasswordLabel.top = new FormAttachment(0, 34);
		fd_oldPasswordLabel.left = new FormAttachment(0, 7);
		oldPasswordLabel.setLayoutData(fd_oldPasswordLabel);
		oldPasswordLabel.setText(Messages.getString("ChangePasswordDialog.4")); //$NON-NLS-1$

		newPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_newPasswordLabel = new FormData();
		fd_newPasswordLabel.bottom = new FormAttachment(0, 72);
		fd_newPasswordLabel.top = new FormAttachment(0, 59);
		fd_newPasswordLabel.left = new FormAttachment(0, 7);
		newPasswordLabel.setLayoutData(fd_newPasswordLabel);
		newPasswordLabel.setText(Messages.getString("ChangePasswordDialog.5")); //$NON-NLS-1$

		confirmPasswordLabel = new Label(changeYourPasswordGroup, SWT.NONE);
		FormData fd_confirmPasswordLabel = new FormData();
		fd_confirmPasswordLabel.bottom = new FormAttachment(0, 97);
		fd_confirmPasswordLabel.top = new FormAttachment(0, 84);
		fd_confirmPasswordLabel.left = new FormAttachment(0, 1);
		confirmPasswordLabel.setLayoutData(fd_confirmPasswordLabel);
		confirmPasswordLabel.setText(Messages
				.getString("ChangePasswordDialog.6")); //$NON-NLS-1$

		confirmPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER
				| SWT.PASSWORD);
		FormData fd_confirmPasswordText = new FormData();
		// Alignment -1 attaches to the label's adjacent right side, 2 pixels away; the other two
		// fields align their left edge to this one, forming one column.
		fd_confirmPasswordText.left = new FormAttachment(confirmPasswordLabel,
				2, -1);
		fd_confirmPasswordText.bottom = new FormAttachment(0, 101);
		fd_confirmPasswordText.top = new FormAttachment(0, 81);
		fd_confirmPasswordText.right = new FormAttachment(0, 219);
		confirmPasswordText.setLayoutData(fd_confirmPasswordText);
		// Rechecks on every key release in either new field, so both turn red or black together as
		// soon as they differ or agree.
		confirmPasswordText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				compareNewPasswords();
			}
		});
		confirmPasswordText.setText("");
		// Each of the three fields accepts at most 16 characters.
		confirmPasswordText.setTextLimit(16);

		newPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER
				| SWT.PASSWORD);
		FormData fd_newPasswordText = new FormData();
		fd_newPasswordText.left = new FormAttachment(confirmPasswordText, 0,
				SWT.LEFT);
		fd_newPasswordText.bottom = new FormAttachment(0, 76);
		fd_newPasswordText.top = new FormAttachment(0, 56);
		fd_newPasswordText.right = new FormAttachment(0, 219);
		newPasswordText.setLayoutData(fd_newPasswordText);
		newPasswordText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				compareNewPasswords();
			}
		});
		newPasswordText.setText("");
		newPasswordText.setTextLimit(16);

		oldPasswordText = new Text(changeYourPasswordGroup, SWT.BORDER
				| SWT.PASSWORD);
		FormData fd_oldPasswordText = new FormData();
		fd_oldPasswordText.left = new FormAttachment(confirmPasswordText, 0,
				SWT.LEFT);
		fd_oldPasswordText.bottom = new FormAttachment(0, 51);
		fd_oldPasswordText.top = new FormAttachment(0, 31);
		fd_oldPasswordText.right = new FormAttachment(0, 219);
		oldPasswordText.setLayoutData(fd_oldPasswordText);
		// Only clears the red left by a failed check; the old password is not compared again until
		// OK is pressed.
		oldPasswordText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				oldPasswordText.setForeground(black);
			}
		});

		oldPasswordText.setText("");
		oldPasswordText.setTextLimit(16);

		cancelButton = new Button(changeYourPasswordGroup, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(0, 130);
		fd_cancelButton.top = new FormAttachment(0, 107);
		fd_cancelButton.right = new FormAttachment(0, 224);
		fd_cancelButton.left = new FormAttachment(0, 162);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
		});
		cancelButton.setText(Messages.getString("ChangePasswordDialog.10")); //$NON-NLS-1$

		okButton = new Button(changeYourPasswordGroup, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(0, 130);
		fd_okButton.top = new FormAttachment(0, 107);
		fd_okButton.right = new FormAttachment(0, 159);
		fd_okButton.left = new FormAttachment(0, 97);
		okButton.setLayoutData(fd_okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ok();
			}
		});
		okButton.setText(Messages.getString("ChangePasswordDialog.11")); //$NON-NLS-1$
		// Tab order follows the fields top to bottom, then OK before Cancel, which differs from
		// creation order where Cancel is built first.
		changeYourPasswordGroup.setTabList(new Control[] { oldPasswordText,
				newPasswordText, confirmPasswordText, okButton, cancelButton });
	}

	/**
	 * Disposing the shell ends the loop in open, which then returns null.
	 */
	protected void cancel() {
		result = null;
		shell.dispose();
	}

	/**
	 * && short-circuits: when the old password fails, the new fields are not rechecked and keep
	 * their colour, and the dialog stays open. Two empty new fields match, so "" can be returned.
	 */
	protected void ok() {
		if (compareOldPassword() && compareNewPasswords()) {
			result = newPasswordText.getText();
			shell.dispose();
		}
	}

	/**
	 * Enables OK from the same two checks, recolouring the fields as a side effect of calling
	 * them.
	 */
	protected void checkPasswords() {
		if (compareOldPassword() && compareNewPasswords()) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Returns whether the typed text equals the stored password exactly, painting the field black
	 * on a match and red otherwise.
	 */
	protected boolean compareOldPassword() {

		if (oldPasswordText.getText() == null) {
			return false;
		}

		if (oldPassword.equals(oldPasswordText.getText())) {
			oldPasswordText.setForeground(black);
			return true;
		} else {
			oldPasswordText.setForeground(red);
			return false;
		}
	}

	protected boolean compareNewPasswords() {
		String newPass = newPasswordText.getText();
		String confirmPass = confirmPasswordText.getText();

		if (newPass != null && confirmPass != null) {

			// Equal text, including both fields empty, counts as a match; otherwise both fields
			// are painted red.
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

		// Reached only when a field returns null text; no colour is changed.
		return false;
	}
}

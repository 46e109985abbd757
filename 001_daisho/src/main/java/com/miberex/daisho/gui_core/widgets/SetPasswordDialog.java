/*
 * A modal dialog that asks for a new password twice and returns it to the caller. open() builds
 * the widgets, shows the shell and runs the event loop until the shell is disposed, then returns
 * the shared result field. Each key release in either password field calls compareNewPasswords,
 * which colours both fields black when they match and red when they don't. OK stores the new
 * password and disposes the shell only when the two entries match. Cancel clears the result and
 * disposes the shell.
 */
package com.miberex.daisho.gui_core.widgets;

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

	/**
	 * Created once in the constructor with a null device and reused on every comparison to
	 * recolour the two password fields.
	 */
	private Color red;
	private Color black;

	private Label confirmPasswordLabel;
	private Label newPasswordLabel;
	private Label youAreAboutLabel;
	private Button cancelButton;
	private Button okButton;
	private Text newPasswordText;
	private Text confirmPasswordText;
	
	/**
	 * Null until OK succeeds. Cancel sets it back to null, and closing with the title-bar button
	 * leaves it unchanged, so callers get null in those cases.
	 */
	protected String result;
	
	protected Shell shell;
	
	public SetPasswordDialog(Shell parent) {
		super(parent, SWT.NONE);
		red = new Color(null, 255, 0, 0);
		black = new Color(null, 0, 0, 0);
	}

	/**
	 * Blocks the caller until the shell is disposed by ok(), cancel() or the window's close
	 * button. createContents must run first because it is what assigns shell.
	 */
	public String open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Nested event loop: the dispatched events run the key and button listeners, one of which
		// eventually disposes the shell and ends the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;

	}
	
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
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
		fd_confirmPasswordLabel.left = new FormAttachment(0, -1);
		confirmPasswordLabel.setLayoutData(fd_confirmPasswordLabel);
		confirmPasswordLabel.setText(Messages.getString("SetPasswordDialog.4")); //$NON-NLS-1$
		
		confirmPasswordText = new Text(changeYourPasswordGroup, SWT.PASSWORD | SWT.BORDER);
		FormData fd_confirmPasswordText = new FormData();
		// Places the confirm field 5 pixels right of its label. The new-password field below
		// aligns to this field, so both fields share one left edge.
		fd_confirmPasswordText.left = new FormAttachment(confirmPasswordLabel, 5, -1);
		fd_confirmPasswordText.bottom = new FormAttachment(0, 77);
		fd_confirmPasswordText.top = new FormAttachment(0, 57);
		fd_confirmPasswordText.right = new FormAttachment(0, 219);
		confirmPasswordText.setLayoutData(fd_confirmPasswordText);
		// Re-checks on every key release so the colour follows the text as it is typed or deleted.
		confirmPasswordText.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				compareNewPasswords();				
			}
		});
		confirmPasswordText.setText(""); //$NON-NLS-1$
		// Limits each entry to 16 characters. The same limit is set on the new-password field, so
		// a pasted longer password is cut the same way in both.
		confirmPasswordText.setTextLimit(16);
		
		newPasswordText = new Text(changeYourPasswordGroup, SWT.PASSWORD | SWT.BORDER);
		FormData fd_newPasswordText = new FormData();
		// Aligns this field's left edge with the confirm field, whose position comes from the
		// wider confirm label.
		fd_newPasswordText.left = new FormAttachment(confirmPasswordText, 0, SWT.LEFT);
		fd_newPasswordText.bottom = new FormAttachment(0, 52);
		fd_newPasswordText.top = new FormAttachment(0, 32);
		fd_newPasswordText.right = new FormAttachment(0, 219);
		newPasswordText.setLayoutData(fd_newPasswordText);
		newPasswordText.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				compareNewPasswords();
			}
		});
		newPasswordText.setText(""); //$NON-NLS-1$
		newPasswordText.setTextLimit(16);
		
		cancelButton = new Button(changeYourPasswordGroup, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(0, 106);
		fd_cancelButton.top = new FormAttachment(0, 83);
		fd_cancelButton.right = new FormAttachment(0, 224);
		fd_cancelButton.left = new FormAttachment(0, 160);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
			
		});
		cancelButton.setText(Messages.getString("SetPasswordDialog.7")); //$NON-NLS-1$
		
		okButton = new Button(changeYourPasswordGroup, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(0, 106);
		fd_okButton.top = new FormAttachment(0, 83);
		fd_okButton.right = new FormAttachment(0, 157);
		fd_okButton.left = new FormAttachment(0, 93);
		okButton.setLayoutData(fd_okButton);
		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ok();
			}
		});
		okButton.setText(Messages.getString("SetPasswordDialog.8")); //$NON-NLS-1$
		// Tab order runs through both fields, then OK, then Cancel.
		changeYourPasswordGroup.setTabList(new Control[]{newPasswordText, confirmPasswordText, okButton, cancelButton});
	
	}
	
	protected void cancel() {
		result = null;
		shell.dispose();
	}

	/**
	 * On a mismatch the dialog stays open. compareNewPasswords has already turned both fields red
	 * as a side effect.
	 */
	protected void ok() {
		if(this.compareNewPasswords()) {
			result = newPasswordText.getText();
			shell.dispose();
		}
	}
	
	/**
	 * Enables OK only while the two entries match, using the same comparison and colouring as
	 * ok().
	 */
	protected void checkPasswords() {
		if (this.compareNewPasswords()) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Returns true only when both texts are equal, colouring both fields black; otherwise it
	 * colours them red. Two empty fields count as equal, so pressing OK at once yields an empty
	 * string. For example, "abc" against "abd" returns false and colours both fields red.
	 */
	protected boolean compareNewPasswords() {
		String newPass = newPasswordText.getText();
		String confirmPass = confirmPasswordText.getText();
		// Guards the equals call. When either text is null, the method returns false without
		// changing any colour.
		if(newPass != null && confirmPass != null) {
			if(newPass.equals(confirmPass)) {
				newPasswordText.setForeground(black);
				confirmPasswordText.setForeground(black);
				return true;
			} else {
				newPasswordText.setForeground(red);
				confirmPasswordText.setForeground(red);
				return false;
			}
		}
		return false;
	}

}

package com.miberex.daisho.core.prefs.core;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This is a very basic dilaog box for simple log in information.
 * 
 */
public class BasicLoginInputDialog extends Dialog {

	/**
	 * The message, username and title fields must be set before open(), because the SWT widgets
	 * read them while the dialog is being built.
	 */
	private Label messageLabel = null;

	protected Text usernameText = null;

	protected Text passwordText = null;

	private String title = null;

	private String message = null;

	private String username = null;

	private String password = null;

	public BasicLoginInputDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The login dialog box uses a very simple grid layout.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent layout is replaced with a two-column grid. The message and spacer span both
		// columns, and each label sits to the left of its text box.
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		// Message
		messageLabel = new Label(container, SWT.WRAP | SWT.CENTER);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		// SWT's Label.setText throws IllegalArgumentException on null, so setMessage must be
		// called before open().
		messageLabel.setText(message);

		final Label spacer = new Label(container, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));

		// Username
		final Label usernameLabel = new Label(container, SWT.NONE);
		usernameLabel.setText(Messages.getString("BasicLoginInputDialog.0")); //$NON-NLS-1$
		usernameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));

		usernameText = new Text(container, SWT.BORDER);
		usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Text.setText also rejects null, so setUsername must be called before open(), even if
		// only with "".
		usernameText.setText(username);

		// Password
		final Label passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText(Messages.getString("BasicLoginInputDialog.1")); //$NON-NLS-1$
		passwordLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));

		// The password box always starts empty and is never filled from a field.
		passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		return container;
	}

	/**
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This is a message that could be displayed above the user name and
	 * password.
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * This sets a default user name in the text box.
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Used after the access dilaog closes okay so you can query the username.
	 * 
	 * @return
	 */
	public String getUsername() {
		// After Cancel this still returns the value given to setUsername. It only holds the typed
		// text after OK.
		return username;
	}

	/**
	 * Used after the access dilaog closes okay so you can query the password.
	 * 
	 * @return
	 */
	public String getPassword() {
		// This stays null unless OK was pressed.
		return password;
	}

	/**
	 * This method captures the okay button in the dilaog box.
	 */
	@Override
	public void okPressed() {
		// Both values are read before super.okPressed(), because that call closes the dialog and
		// disposes the Text widgets.
		username = usernameText.getText();
		password = passwordText.getText();

		super.okPressed();
	}

	/**
	 * This is the creation of the Okay and Cancel button in the bottom of the
	 * dialogbox.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter in either box submits.
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

	}

	@Override
	protected Point getInitialSize() {
		// The width is fixed at 300 pixels and the height is whatever the content needs at that
		// width.
		return getShell().computeSize(300, SWT.DEFAULT);
	}

	/**
	 * This capture the title of the dialogbox when it is made.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Shell.setText rejects null, so setTitle must be called before open().
		newShell.setText(title);
	}
}

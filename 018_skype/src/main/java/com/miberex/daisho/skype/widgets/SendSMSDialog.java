/*
 * Dialog for typing an SMS to a named contact's number, with a label that counts message parts and
 * remaining characters as the user types. modifyText updates that label and caches the text for
 * getText; okPressed copies the text for getMessage, which stays null after Cancel.
 */
package com.miberex.daisho.skype.widgets;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SendSMSDialog extends TitleAreaDialog implements ModifyListener {
	private final String contactName;
	private final String phoneNumber;
	private Text text;
	private Label remainingCharactersXxxLabel;

	/**
	 * Characters per SMS part used by the counter.
	 */
	private static final int MESSAGE_SIZE = 160;
	private String currentText;
	private String message = null;

	public SendSMSDialog(Shell parentShell,
			final String phoneNumber, final String contactName) {
		super(parentShell);
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		text = new Text(container, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		text.setFocus();
		// Shows the fixed text of SendSMSDialog.0 until the first edit, because the modify
		// listener is added only after it.
		remainingCharactersXxxLabel = new Label(container, SWT.NONE);
		remainingCharactersXxxLabel.setText(Messages.getString("SendSMSDialog.0"));
		setMessage(Messages.getString("SendSMSDialog.1"));
		// The title joins two localized fragments with the contact name and phone number passed to
		// the constructor.
		setTitle(Messages.getString("SendSMSDialog.2") + contactName + Messages.getString("SendSMSDialog.3") + phoneNumber);
		
		text.addModifyListener(this);
	
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("SendSMSDialog.4"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	// keep the entered text before the dialog closes
	@Override
	public void okPressed() {
		message = text.getText();
		super.okPressed();
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 375);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		updateRemainingChars(text.getText().length());
		currentText = text.getText();
	}

	private void updateRemainingChars(int length) {
		// Example: 0 characters give count 1 and rest 160; 165 give 165 % 160 = 5, so rest 155 and
		// count 2; exactly 160 give rest 160 and count 2.
		int rest = MESSAGE_SIZE - (length%MESSAGE_SIZE);
		int count = (length/MESSAGE_SIZE)+1;
		remainingCharactersXxxLabel.setText(Messages.getString("SendSMSDialog.5") + count + Messages.getString("SendSMSDialog.6") + rest + Messages.getString("SendSMSDialog.7"));
	}

	/**
	 * currentText stays null until the first edit, so this returns null before that.
	 */
	public String getText() {
		return currentText;
	}

	
}

/*
 * Shows a small dialog that asks for a first name, last name and email address, and on OK creates
 * and stores a new contact. The email becomes the contact's default address inside its default
 * business dataset. The address is checked with javax.mail InternetAddress parsing and validation.
 * If the check fails, or if storing throws, an error is shown and the dialog stays open. After the
 * dialog closes, the caller reads the result through getContact.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Dataset_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddNewContactDialog extends Dialog {
	private Text emailText;
	private Text lastNameText;
	private Text firstNameText;
	/**
	 * Stays null until an OK press stores the contact successfully, and is set back to null when
	 * storing throws, so after Cancel or a failed attempt getContact returns null.
	 */
	private DO_Contact newContact = null;
	
	public AddNewContactDialog(Shell parentShell, 
							   DO_Action action) 
	{
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent 
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// Two columns put each label and its text field on the same row, and the text fields
		// stretch horizontally.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		Label firstNameLabel = new Label(container, SWT.NONE);
		firstNameLabel.setText(Messages.getString("AddNewContactDialog.0")); //$NON-NLS-1$
		
		firstNameText = new Text(container, SWT.BORDER);
		firstNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label lastNameLabel = new Label(container, SWT.NONE);
		lastNameLabel.setText(Messages.getString("AddNewContactDialog.1")); //$NON-NLS-1$
		
		lastNameText = new Text(container, SWT.BORDER);
		lastNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label emailAddressLabel = new Label(container, SWT.NONE);
		emailAddressLabel.setText(Messages.getString("AddNewContactDialog.2")); //$NON-NLS-1$
		
		emailText = new Text(container, SWT.BORDER);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		setInputs();

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancel", false); //$NON-NLS-1$
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels: 427 wide and 167 high.
		return new Point(427, 167);
	}
	
	/**
	 * Set the title of the dialog
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add New Contact"); //$NON-NLS-1$
	}
	
	private void setInputs() {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID)
		{
			InternetAddress iAddress = null;
			boolean valid = true;
			try { 
				// Parse and validate errors both raise AddressException and mark the input
				// invalid. The separate isEmpty test rejects blank input whatever the parser
				// accepts.
				iAddress = new InternetAddress(emailText.getText());
				iAddress.validate();
			}
			catch(AddressException e) {valid = false;}
			
			if((!valid) || emailText.getText().isEmpty()) { // validation failed -> notify user
				MessageDialog.openError( getShell(), 
						Messages.getString("AddNewContactDialog.3"),  //$NON-NLS-1$
						Messages.getString("AddNewContactDialog.4"));  //$NON-NLS-1$
				// Returning without calling super keeps the dialog open, so the user can correct
				// the address.
				return;
			}
			try {
				newContact = DO_Contact_Type.getInstance().createNewObj();
				newContact.setFirstName(firstNameText.getText());
				newContact.setLastName(lastNameText.getText());

				DO_Email emailObject = DO_Email_Type.getInstance().createNewObj();
				emailObject.setEmailAddress(iAddress.getAddress());
				emailObject.setDefault(true);
				
				// The contact is stored first. Its default business dataset is then stored and
				// linked to it, and the email is added to the dataset for storing. After the
				// dataset is added to the contact, the contact is stored a second time.
				DH_Contact_Handler.getInstance().store(newContact, null);
				
				DO_Dataset business = newContact.getDefaultBusinessDataset();
				DH_Dataset_Handler.getInstance().store(business, null);
				emailObject.setDaishoDataset(business);
				business.setDaishoContact(newContact);
				business.addForStoring(emailObject, null);
				
				newContact.addForStoring(business, null);
				
				DH_Contact_Handler.getInstance().store(newContact, null);	
			}
			catch(Exception e) {
				e.printStackTrace();
				newContact = null;
				MessageDialog.openError( getShell(), 
						"Add New Contact",  //$NON-NLS-1$
						String.valueOf(e.getMessage()));
				return;
			}
		}
		
		// This is reached only for Cancel and for a successful OK; the default handling closes the
		// dialog with the matching return code.
		super.buttonPressed(buttonId);
	}

	public DO_Contact getContact() {
		return newContact;
	}
}

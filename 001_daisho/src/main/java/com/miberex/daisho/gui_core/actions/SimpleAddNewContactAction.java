/*
 * Asks the user for a first name, last name and email address through a dialog that can be
 * prefilled, and stores a new contact with that address as its default email. On success the new
 * contact becomes the contact selection in the shared selection service, and isAdded reports true.
 * If the database fails, an information message is shown and the failure is logged instead.
 */
package com.miberex.daisho.gui_core.actions;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Dataset_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.dialogs.AddNewContactDialog;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SimpleAddNewContactAction extends Action {
	private final String nameString;
	private final String addressString;
	private final Shell shell;
	/**
	 * Set only after a successful store, so it stays false when the dialog is cancelled or storing
	 * throws.
	 */
	private boolean added = false;
	Logger log = Logger.getLogger(SimpleAddNewContactAction.class);

	public SimpleAddNewContactAction(final Shell shell) {
		this(shell, null, null);
	}

	public SimpleAddNewContactAction(final Shell shell, final String address,
			final String name) {
		super();
		this.shell = shell;
		this.addressString = address;
		this.nameString = name;

	}

	@Override
	public void run() {
		final AddNewContactDialog dialog = new AddNewContactDialog(shell,
				addressString, nameString);
		if (dialog.open() == Window.OK) {
			final String firstName = dialog.getFirstName();
			final String lastName = dialog.getLastName();
			final String iAddress = dialog.getAddress();
			try {
				final DO_Contact newContact = addNewContact(firstName, lastName,
						iAddress);
				final StructuredSelection selection = new StructuredSelection(
						(Object) newContact);
				SelectionService.getInstance()
						.setSelection(Id.CONTACT, selection);
				added = true;
			} catch (final DaishoDB_Exception e) {
				// The message joins the full name with localized failure text, so "Ann" and "Lee"
				// give "Ann Lee " followed by that text.
				final String fullname = firstName + " " + lastName;
				MessageDialog.openInformation(shell, Messages
						.getString("SimpleAddNewContactAction.0"),//$NON-NLS-1$
						fullname	+" "+ Messages
						.getString("SimpleAddNewContactAction.2")); //$NON-NLS-1$
				log.error("Add " + fullname + " " + "failed");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The contact is stored once before its default business dataset is read and stored. The email
	 * is then linked to that dataset and the dataset to the contact, and each child is queued on
	 * its parent with addForStoring. Only after that queueing is the contact stored a second time.
	 * Any DaishoDB_Exception along the way reaches run and leaves added false.
	 */
	private DO_Contact addNewContact(final String firstName,
			final String lastName, final String iAddress)
			throws DaishoDB_Exception {
		DO_Contact newContact = new DO_Contact();

		newContact = DO_Contact_Type.getInstance().createNewObj();

		newContact.setFirstName(firstName);
		newContact.setLastName(lastName);

		DO_Email emailObject = DO_Email_Type.getInstance().createNewObj();
		emailObject.setEmailAddress(iAddress);
		emailObject.setDefault(true);

		DH_Contact_Handler.getInstance().store(newContact, null);

		DO_Dataset business = newContact.getDefaultBusinessDataset();
		DH_Dataset_Handler.getInstance().store(business, null);

		emailObject.setDaishoDataset(business);
		business.setDaishoContact(newContact);
		business.addForStoring(emailObject, null);

		newContact.addForStoring(business, null);

		DH_Contact_Handler.getInstance().store(newContact, null);

		return newContact;
	}

	public boolean isAdded() {
		return added;
	}
}

/*
 * Deletes the first contact of the list after two checks. The database owner's record is refused
 * with an information dialog, and any other contact is deleted only when the user answers yes to a
 * question that names it. The owner and contact handlers are singletons held in static fields. Any
 * exception from the lookup, the dialogs or the deletion is logged and not rethrown.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class DeleteContactFunction extends TableViewFunction {
	
	private static final Logger log = Logger.getLogger(DeleteContactFunction.class);
	private static final DH_Database_Owner_Handler doOwnerHandler = DH_Database_Owner_Handler.getInstance();
	private static final DH_Contact_Handler contactHandler = DH_Contact_Handler.getInstance();

	public boolean isValidSelection(List<DO_Contact> contacts) {
		// Always true, even for an empty list. In that case execute fails on get(0), and the error
		// is only logged.
		return true;
	}
	
	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			DO_Contact contact = getSelectedContact(contacts);
			// The owner check comes first, so the owner's record never reaches the confirmation
			// question.
			if(canDelete(contact, shell)) {
				delete(contact);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
	private DO_Contact getSelectedContact(List<DO_Contact> contacts) throws WorkbenchException {
		return  contacts.get(0);
	}

	private void delete(DO_Contact contact) throws DaishoDB_Exception {
		contactHandler.delete(contact, null);
	}
	
	private boolean canDelete(final DO_Contact contact, Shell shell) {
		// For the owner, an information dialog is shown and false is returned. Otherwise the
		// user's yes or no answer decides.
		if (isDatabaseOwner(contact)) {
			showDBOwnerMessage(shell);
		} else if (confirmDelete(contact, shell)) {
			return true;
		} 
		return false;
	}
	
	private boolean isDatabaseOwner(final DO_Contact contact) {
		final DO_Database_Owner owner = doOwnerHandler.getDBOwner();
		DO_Contact ownerContact = owner.getContact();
		return ownerContact.equals(contact);
	}
	
	private void showDBOwnerMessage(Shell shell) {
		String title = Messages.getString("DeleteAction.0"); //$NON-NLS-1$
		String message = Messages.getString("DeleteAction.1"); //$NON-NLS-1$
		MessageDialog.openInformation(shell, title, message);
	}

	private boolean confirmDelete(DO_Contact contact, Shell shell) {
		String title = Messages.getString("DeleteContactAction.0"); //$NON-NLS-1$
		// The contact's full name is appended directly after the localized text, with no separator
		// added here.
		String message = Messages.getString("DeleteContactAction.1") + contact.getFullName(); //$NON-NLS-1$
		return MessageDialog.openQuestion(shell, title, message);
	}

}

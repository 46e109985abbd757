/*
 * Opens the new-group dialog for the contact group type. Its isValidSelection returns false.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.actions.groups.NewGroupDialog;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class CreateNewContactGroup implements IContactFunction {

	private Shell shell;

	/**
	 * The contacts and shell arguments are not used; createNewGroup takes its parent from the
	 * field.
	 */
	public void execute(List<DO_Contact> contacts, Shell shell) {
		createNewGroup();
	}

	public boolean isValidSelection(List<DO_Contact> contacts) {
		// Returns false for every input, null included.
		return false;
	}
	
	private void createNewGroup() {
		new NewGroupDialog(shell, DO_ContactGroup_Type.getInstance()).open();
	}


}

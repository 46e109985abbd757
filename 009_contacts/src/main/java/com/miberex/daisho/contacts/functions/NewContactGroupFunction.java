/*
 * Opens the new-group dialog for the contact group type and ignores the selected contacts. It is
 * always enabled.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.actions.groups.NewGroupDialog;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class NewContactGroupFunction extends TableViewFunction {

	public void execute(List<DO_Contact> contacts, Shell shell) {
		// The shell passed to execute becomes the dialog's parent.
		new NewGroupDialog(shell, DO_ContactGroup_Type.getInstance()).open();
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		return true;
	}

}

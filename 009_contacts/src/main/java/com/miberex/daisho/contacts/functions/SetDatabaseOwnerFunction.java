/*
 * Opens the dialog for changing the database owner, then resets the owner handler's cached owner.
 * It ignores the selection and is always enabled.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.gui.Dialog_ChangeDatabaseOwner;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class SetDatabaseOwnerFunction extends TableViewFunction {

	private final DH_Database_Owner_Handler handler = DH_Database_Owner_Handler.getInstance();
	
	@Override
	public void execute(List<DO_Contact> contacts, Shell shell) {
		Dialog_ChangeDatabaseOwner changeDatabaseOwnerDialog = new Dialog_ChangeDatabaseOwner(shell);
		changeDatabaseOwnerDialog.open();
		// Runs once open has returned, so the reset follows whatever the dialog did. Owner checks
		// such as those in the copy and delete functions go through this same handler.
		handler.resetDBOwnerCache();
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		return true;
	}

}

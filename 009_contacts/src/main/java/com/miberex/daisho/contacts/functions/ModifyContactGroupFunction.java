/*
 * Opens the group-membership dialog for one selected contact. With several contacts, it shows an
 * information message instead.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.gui.ModifyContactGroupsDialog;
import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ModifyContactGroupFunction extends TableViewFunction {

	public void execute(List<DO_Contact> contacts, Shell shell) {
		// isValidSelection admits any non-empty list, so this check separates one contact (dialog)
		// from two or more (message).
		if (contacts.size() == 1) {
			DO_Contact contact = contacts.get(0);
			ModifyContactGroupsDialog modifyGroups = new ModifyContactGroupsDialog(shell,	contact);
			modifyGroups.open();
		} else {
			MessageDialog.openInformation(shell, Messages.getString("ModifyContactGroupFunction.0"), Messages.getString("ModifyContactGroupFunction.1")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		// A null or empty list disables the function.
		if (contacts == null || contacts.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}

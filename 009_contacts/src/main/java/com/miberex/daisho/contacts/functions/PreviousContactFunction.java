/*
 * Moves the contact table's selection one row back, finding or opening the table view first.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class PreviousContactFunction extends TableViewFunction {

	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			getContactTableView().previous();
		} catch (WorkbenchException e) { e.printStackTrace(); }
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		try {
			// Disabled when the first row is selected. If the table view cannot be obtained, true
			// is returned and the function stays enabled.
			return !getContactTableView().isFirstSelected();
		} catch (WorkbenchException e) {
			return true;
		}
	}

}

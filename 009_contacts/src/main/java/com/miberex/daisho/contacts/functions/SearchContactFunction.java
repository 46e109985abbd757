/*
 * Starts a new search in the contact table view, finding or opening it first. It ignores the
 * passed contacts and is always enabled.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class SearchContactFunction extends TableViewFunction {

	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			getContactTableView().newSearch();
		} catch (WorkbenchException e) {e.printStackTrace();}
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		return true;
	}

}

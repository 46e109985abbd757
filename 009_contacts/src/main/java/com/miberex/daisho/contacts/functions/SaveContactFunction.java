/*
 * Saves the contact currently shown in the detail view, finding or opening the view first.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class SaveContactFunction extends DetailViewFunction {


	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			// A WorkbenchException from getting the view is caught with no further action.
			getDetailView().saveCurrentContact();
		} catch (WorkbenchException e) {}
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		return true;
	}

}

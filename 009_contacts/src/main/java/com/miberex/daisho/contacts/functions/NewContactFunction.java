/*
 * Creates a new contact from the contact type's singleton and makes it the detail view's
 * selection, finding or opening the view first. Failures are logged and not rethrown.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.detailView.DetailView;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class NewContactFunction extends DetailViewFunction {
	
	private final Logger log = Logger.getLogger(NewContactFunction.class);

	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			DetailView detailView = getDetailView();
			DO_Contact newContact = DO_Contact_Type.getInstance().createNewObj();
			StructuredSelection selection = new StructuredSelection(newContact);
			// Setting this selection is how the new contact reaches the detail view. The passed
			// contacts list is not used.
			detailView.getSelectionProvider().setSelection(selection);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		// Enabled whatever the selection is.
		return true;
	}

}

/*
 * Starts a copy of the single selected contact in the detail view. The database owner's record is
 * refused with a warning. Any other contact is copied, its person information is cleared, and the
 * copy is set as the detail view's selection. Any exception along the way is printed and not
 * rethrown.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.detailView.DetailView;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class CopyContactFunction extends DetailViewFunction {


		@Override
		public void execute(List<DO_Contact> contacts, Shell shell) {
			try {
				DetailView detailView = getDetailView();
				// isValidSelection admits exactly one contact, so index 0 is the selected one. An
				// empty list would throw here and be caught below.
				DO_Contact orgContact = contacts.get(0);
				final DH_Database_Owner_Handler ownerHander = DH_Database_Owner_Handler.getInstance();
				final DO_Database_Owner dbOwner = ownerHander.getDBOwner();
				final DO_Contact owner = dbOwner.getContact();
				// Copying is refused when the selected contact equals the owner's contact.
				if (orgContact.equals(owner)) {
					MessageDialog.openWarning(
							shell,
							Messages.getString("CopyContactAction.0"), //$NON-NLS-1$
							Messages.getString("CopyContactAction.1")); //$NON-NLS-1$
				} else {
					DO_Contact copiedContact = (DO_Contact) orgContact.copy(true);
					// Clearing runs on the copy that was just made and then selected, not on
					// orgContact.
					copiedContact.clearPersonInformation();
					detailView.getSelectionProvider().setSelection(new StructuredSelection(copiedContact));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public boolean isValidSelection(List<DO_Contact> contacts) {
			// True only for exactly one contact, so zero or several contacts disable the function.
			if (contacts.size() == 1) {
				return true;
			}
			return false;
		}

}

package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Selects the database owner's contact and brings up the detail view.
 */
public class ShowMyRecordFunction extends DetailViewFunction {

	private final SelectionService service = SelectionService.getInstance();
	private final DH_Database_Owner_Handler handler = DH_Database_Owner_Handler.getInstance();
	private final DO_Database_Owner dbOwner;

	private final Logger log = Logger.getLogger(ShowMyRecordFunction.class);

	public ShowMyRecordFunction() {
		// The owner is read at construction; execute and isValidSelection read the current
		// owner again so that a later owner change is seen.
		dbOwner = handler.getDBOwner();
	}
	
	@Override
	public void execute(List<DO_Contact> contacts, Shell shell) {
		try {
			// Publishing the selection first lets the detail view show the owner once it is
			// opened.
			DO_Database_Owner owner = handler.getDBOwner();
			service.setSelection(Id.CONTACT, (new StructuredSelection(owner.getContact())));
			// Called only to open or activate the detail view; the result is unused.
			getDetailView();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean isValidSelection(List<DO_Contact> contacts) {
		// Enabled only when an owner currently exists.
		if (handler.getDBOwner() != null) {
			return true;
		} else {
			return false;
		}
	}

}

/*
 * Changes the group of the contacts selected in whichever contact view is current, either the
 * detail view or the contact table. The current view's id decides which cached view to fetch. That
 * view's shell and selection provider then feed a new ModifyContactGroupFunction, which runs only
 * if it accepts the selection. If neither view is current, nothing happens, and every exception is
 * logged rather than rethrown.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.detailView.DetailView;
import com.miberex.daisho.contacts.functions.ModifyContactGroupFunction;
import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;

public class ModifyContactGroupHandler extends ContactHandlerAdapter {

	private final Logger log = Logger.getLogger(ModifyContactGroupHandler.class);

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			//This require the contact table or detail view to be active
			final E_View currentView = WorkbenchUtils.getCurrentView();
			
			Object view = null;
			if ( currentView.getViewId() == "com.miberex.daisho.contacts.gui.ContactDetailView") {
				view = getDetailView();
			} else if (currentView.getViewId() == "com.miberex.daisho.contacts.table.ContactTableView") {				
				view = getContactTableView();
			}
			
			// Null when the current view is neither contact view, or when the lookup returned a
			// part of another type.
			if(view != null) {
				shell = ((IViewPart) view).getSite().getShell();
				List<DO_Contact> contacts = null;
				if (view instanceof DetailView) {
					DetailView detailView = (DetailView) view;
					contacts = getContacts(detailView.getSelectionProvider());
				}
				if (view instanceof ContactTableView) {
					ContactTableView tableView = (ContactTableView) view;
					contacts = getContacts(tableView.getSelectionProvider());
				}
				initFunction();
				// Both a valid selection and a shell are needed; otherwise the command ends
				// silently.
				if(function.isValidSelection(contacts) && shell != null) {
					function.execute(contacts, shell);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
		}
		return null;
	}	
	
	@Override
	protected void initFunction() {
		function = new ModifyContactGroupFunction();
	}
}

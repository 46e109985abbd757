/*
 * Base for functions that work on the contact list table. getContactTableView finds or opens the
 * view and caches it in this instance, dropping the cache once the view's viewer has been
 * disposed.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

public abstract class TableViewFunction implements IContactFunction {

	private ContactTableView tableView = null;
	
	protected ContactTableView getContactTableView() throws WorkbenchException {
		// The cached view is dropped once it has been closed.
		if (tableView != null && tableView.getContactVirtualTableViewer().isDisposed()) {
			tableView = null;
		}
		if (tableView == null) {
			//Search for view, or open if not opened.
			IViewPart view = WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST);

			// If showView returns a view that is not a ContactTableView, the field stays null and
			// null is returned; only a null view throws below.
			if (view instanceof ContactTableView) {
				tableView = (ContactTableView) view;
			} 
			if (view == null) {
				throw new WorkbenchException("Contact Table View doesn't exist yet");
			}
		} 
		return tableView;
	}



}

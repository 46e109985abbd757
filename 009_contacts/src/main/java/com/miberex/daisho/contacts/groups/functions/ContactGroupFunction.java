package com.miberex.daisho.contacts.groups.functions;

import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

/**
 * Abstract base contact group function which help to do some common group 
 * updating operation which require access to UI views(ContactTableView).
 */
public abstract class ContactGroupFunction implements IContactGroupFunction {
	
	
	private ContactTableView tableView = null;
	

	/**
	 * Return the contact table view of type ContactTableView, 
	 * it will throw an WorkbenchException if it's not initialised.
	 * @throws WorkbenchException 
	 */
	protected ContactTableView getContactTableView() throws WorkbenchException{
		
		// The view is cached only once it is found as a ContactTableView, so until then every call
		// repeats the workbench lookup.
		if(this.tableView == null){
			IViewPart view = WorkbenchUtils.findView(E_View.CONTACT_LIST);
			if(view instanceof ContactTableView){
				this.tableView = (ContactTableView) view;
			}
			
			// An exception is thrown only when no view is found at all.
			if(view == null){
				throw new WorkbenchException("Contact list doesn't exist yet");
			}
		}
		
		return tableView;
		
	}

}

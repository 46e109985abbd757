/*
 * Creates a new contact group: the contact table view is shown or reused only to borrow its shell,
 * and a new NewContactGroupFunction runs with no contacts. Only WorkbenchException, thrown when
 * the view lookup fails, is caught and logged; other exceptions reach the caller.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.functions.NewContactGroupFunction;
import com.miberex.daisho.contacts.table.ContactTableView;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.WorkbenchException;

public class NewContactGroupHandler extends ContactHandlerAdapter {

	private final Logger log = Logger.getLogger(NewContactGroupHandler.class);

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			final ContactTableView tableView = getContactTableView();
			shell = tableView.getSite().getShell();
			
			initFunction();
			function.execute(null, shell);
		} catch (WorkbenchException ex) {
			log.error(ex.getMessage(), ex);			
		}
		return null;
	}	
	
	@Override
	protected void initFunction() {
		function = new NewContactGroupFunction();
	}
}

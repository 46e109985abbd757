/*
 * Copies the contacts selected in the contact detail view: the view is shown or reused, its shell
 * and selection are taken, and a new CopyContactFunction runs only if it accepts that selection.
 * Any exception is logged and swallowed, so execute returns null.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.detailView.DetailView;
import com.miberex.daisho.contacts.functions.CopyContactFunction;
import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CopyContactHandler extends ContactHandlerAdapter {

	private final Logger log = Logger.getLogger(CopyContactHandler.class);

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			final DetailView detailView = getDetailView();
			
			shell = detailView.getSite().getShell();
			
			// Must run before canExecute, which asks this function to validate the selection.
			initFunction();
			
			final List<DO_Contact> contacts = getContacts(detailView.getSelectionProvider());
			if (canExecute(contacts) && shell != null) {
				function.execute(contacts, shell);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);			
		}
		return null;
	}	
	
	@Override
	protected void initFunction() {
		function = new CopyContactFunction();
	}
}

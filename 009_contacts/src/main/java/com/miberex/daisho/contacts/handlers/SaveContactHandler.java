/*
 * Runs a new SaveContactFunction with null contacts and a null shell, so whatever gets saved is
 * chosen by the function, not by this handler; nothing is caught here.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.functions.SaveContactFunction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SaveContactHandler extends ContactHandlerAdapter {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		initFunction();
		function.execute(null, null);
		return null;
	}	
	
	@Override
	protected void initFunction() {
		function = new SaveContactFunction();
	}
}

/*
 * Runs a new SearchContactFunction with no contacts and no shell. No view is looked up and nothing
 * is caught here, so exceptions from the function reach the caller.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.functions.SearchContactFunction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class FindContactHandler extends ContactHandlerAdapter {
	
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
		function = new SearchContactFunction();
	}
}

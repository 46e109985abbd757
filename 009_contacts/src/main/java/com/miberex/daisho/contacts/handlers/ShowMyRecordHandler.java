/*
 * Runs a new ShowMyRecordFunction only after it accepts a null selection, and passes null contacts
 * and a null shell. Unlike the other no-argument handlers, the function itself decides whether
 * anything happens.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.functions.ShowMyRecordFunction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowMyRecordHandler extends ContactHandlerAdapter {
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		initFunction();
		if(function.isValidSelection(null)) {
			function.execute(null, null);
		}
		return null;
	}	
	
	@Override
	protected void initFunction() {
		function = new ShowMyRecordFunction();
	}
}

/*
 * Runs a new ToAdvancedSearchViewFunction with null contacts and a null shell, and does no
 * validity check. A fresh function object is built on each execute.
 */
package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.functions.ToAdvancedSearchViewFunction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ToAdvancedSearchViewHandler extends ContactHandlerAdapter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		initFunction();
		function.execute(null, null);
		return null;
	}

	@Override
	protected void initFunction() {
		function = new ToAdvancedSearchViewFunction();
	}
}

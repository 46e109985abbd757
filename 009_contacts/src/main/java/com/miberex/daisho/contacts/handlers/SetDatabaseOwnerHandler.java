package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.functions.SetDatabaseOwnerFunction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Lets the user choose the contact that is the database owner ("my record"); needs no selection.
 */
public class SetDatabaseOwnerHandler extends ContactHandlerAdapter {

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// A new function is created on every run.
		initFunction();
		// No selection is passed; getActiveShellChecked throws ExecutionException when no shell is
		// active.
		function.execute(null, HandlerUtil.getActiveShellChecked(event));
		return null;
	}

	@Override
	protected void initFunction() {
		function = new SetDatabaseOwnerFunction();
	}
}

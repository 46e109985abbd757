/*
 * Base action that connects a table selection to an IContactFunction. When run, it reads the
 * provider's current selection as a list of contacts and passes that list to the function,
 * together with the shell the function's dialogs open over.
 */
package com.miberex.daisho.contacts.table.actions;

import com.miberex.daisho.contacts.functions.IContactFunction;
import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class FunctionActionAdapter extends Action {

	protected final IContactFunction function;
	protected final Shell shell;
	protected final ISelectionProvider provider;

	public FunctionActionAdapter(IContactFunction function, ISelectionProvider provider, Shell shell){
		this.function = function;
		this.provider = provider;
		this.shell=shell;
	}

	@Override
	public void run() {
		List<DO_Contact> contacts = getContacts();
		function.execute(contacts, shell);
	}

	@SuppressWarnings("unchecked")
	private List<DO_Contact> getContacts() {
		// The provider must supply a StructuredSelection whose elements are DO_Contact objects,
		// because the unchecked list cast relies on that.
		StructuredSelection selection = (StructuredSelection)provider.getSelection();
		return selection.toList();
	}

}

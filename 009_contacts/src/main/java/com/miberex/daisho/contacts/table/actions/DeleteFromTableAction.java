/*
 * Menu or toolbar action that deletes the contacts selected in a table viewer, using the viewer as
 * selection source and its shell for dialogs.
 */
package com.miberex.daisho.contacts.table.actions;

import com.miberex.daisho.contacts.table.functions.DeleteFromTableFunction;

import org.eclipse.jface.viewers.TableViewer;

public class DeleteFromTableAction extends FunctionActionAdapter {

	public DeleteFromTableAction(TableViewer contactViewer){
		super(new DeleteFromTableFunction(), contactViewer, contactViewer.getTable().getShell());
		setText(Messages.getString("DeleteFromTableAction.0")); //$NON-NLS-1$
	}
}

/*
 * Action that runs ModifyContactGroupFunction on the contacts selected in the given table viewer,
 * with its dialogs shown over that table's shell.
 */
package com.miberex.daisho.contacts.table.actions;

import com.miberex.daisho.contacts.functions.ModifyContactGroupFunction;

import org.eclipse.jface.viewers.TableViewer;

public class ModifyContactGroupAction extends FunctionActionAdapter {

	public ModifyContactGroupAction(TableViewer contactViewer) {
		super(new ModifyContactGroupFunction(), contactViewer, contactViewer.getTable()
				.getShell());
		setText(Messages.getString("ModifyContactGroupAction.0")); //$NON-NLS-1$
	}

}

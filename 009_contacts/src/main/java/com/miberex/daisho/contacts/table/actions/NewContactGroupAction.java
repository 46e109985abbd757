/*
 * Action that starts creating a new contact group. It does not use the table selection, so it
 * takes only the viewer's shell from the table.
 */
package com.miberex.daisho.contacts.table.actions;

import com.miberex.daisho.contacts.functions.NewContactGroupFunction;

import org.eclipse.jface.viewers.TableViewer;

public class NewContactGroupAction extends FunctionActionAdapter {

	public NewContactGroupAction(TableViewer tableViewer) {
		super(new NewContactGroupFunction(), null, tableViewer.getTable().getShell());
		setText(Messages.getString("NewContactGroupAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("NewContactGroupAction.1")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		// Skips the inherited selection lookup, which needs a provider, and passes no contacts.
		function.execute(null, shell);
	}

}

/*
 * Wraps the permanent-delete function in an action with a localized label, passing the selection
 * provider and parent shell to the email adapter base class; no icon is set.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.views.functions.DeletePermanently;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class PermanentlyDeleteAction extends EmailActionFunctionAdapter
{
	public PermanentlyDeleteAction(ISelectionProvider selectionProvider, Shell parentShell) {
		super(new DeletePermanently(), selectionProvider, parentShell);
		setText(Messages.getString("PermanentlyDeleteAction.0")); //$NON-NLS-1$
	}
}

/*
 * Wraps the restore-from-trash function in an action with a localized label, passing the selection
 * provider and parent shell to the email adapter base class; no icon is set.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.views.functions.RestoreFromTrash;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class RestoreFromTrashAction extends EmailActionFunctionAdapter 
{
	public RestoreFromTrashAction(ISelectionProvider selectionProvider, Shell parentShell) {
		super(new RestoreFromTrash(), selectionProvider, parentShell);
		setText(Messages.getString("RestoreFromTrashAction.0")); //$NON-NLS-1$
	}
}

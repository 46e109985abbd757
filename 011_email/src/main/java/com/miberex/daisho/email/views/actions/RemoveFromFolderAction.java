/*
 * Wraps the remove-from-folder function in an action with a localized label, passing the selection
 * provider and parent shell to the email adapter base class; no icon is set.
 */
package com.miberex.daisho.email.views.actions;

import com.miberex.daisho.email.views.functions.RemoveFromFolder;
import com.miberex.daisho.email.views.functions.adapters.EmailActionFunctionAdapter;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class RemoveFromFolderAction extends EmailActionFunctionAdapter
{
	public RemoveFromFolderAction(ISelectionProvider selectionProvider, Shell parentShell) {
		super(new RemoveFromFolder(), selectionProvider, parentShell);
		setText(Messages.getString("RemoveFromFolderAction.0")); //$NON-NLS-1$
	}
}

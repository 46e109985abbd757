/*
 * JFace action labelled from the package message bundle; each run passes the selection provider
 * and shell to a new DeleteFolderFunction and executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.DeleteFolderFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class DeleteFolderAction extends AbstractIMAPAction {

	public DeleteFolderAction(ISelectionProvider provider, Shell shell) {
		super(provider, shell);
		setText(Messages.getString("DeleteFolderAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		new DeleteFolderFunction(provider,shell).execute();
		
	}
}

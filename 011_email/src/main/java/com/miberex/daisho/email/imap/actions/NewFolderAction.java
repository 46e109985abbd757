/*
 * JFace action labelled from the package message bundle; each run passes the selection provider
 * and shell to a new NewFolderFunction and executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.NewFolderFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class NewFolderAction extends AbstractIMAPAction {

	public NewFolderAction(ISelectionProvider provider, Shell shell) {
		super(provider,shell);
		String text = Messages.getString("NewFolderAction.0"); //$NON-NLS-1$
		setText(text);
	}

	@Override
	public void run() {
		new NewFolderFunction(provider,shell).execute();

	}

}

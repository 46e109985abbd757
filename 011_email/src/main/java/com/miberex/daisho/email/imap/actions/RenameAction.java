/*
 * JFace action labelled from the package message bundle; each run passes the selection provider
 * and shell to a new RenameFunction and executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.RenameFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class RenameAction extends AbstractIMAPAction {

	public RenameAction(ISelectionProvider provider, Shell shell) {
		super(provider, shell);
		String text = Messages.getString("RenameAction.0"); //$NON-NLS-1$
		this.setText(text);
	}

	@Override
	public void run() {
		new RenameFunction(provider, shell).execute();

	}

}

/*
 * JFace action labelled from the package message bundle; each run creates a
 * MarkFolderAsReadFunction over the selection provider and executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.MarkFolderAsReadFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class MarkFolderAsReadAction extends AbstractIMAPAction {

	public MarkFolderAsReadAction(ISelectionProvider provider, Shell shell) {
		super(provider, shell);
		setText(Messages.getString("MarkFolderAsReadAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		new MarkFolderAsReadFunction(provider).execute();
	}

}

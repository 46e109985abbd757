/*
 * JFace action labelled from the package message bundle; each run creates an UnsubscribeFunction
 * over the selection provider and executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.UnsubscribeFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class UnsubscribeAction extends AbstractIMAPAction {

	public UnsubscribeAction(ISelectionProvider provider,Shell shell) {
		super(provider,shell);
		setText(Messages.getString("UnsubscribeAction.0")); //$NON-NLS-1$
	}

	
	@Override
	public void run() {
		new UnsubscribeFunction(provider).execute();

	}

}

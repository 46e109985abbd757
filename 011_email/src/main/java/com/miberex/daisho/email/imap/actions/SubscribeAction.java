/*
 * JFace action labelled from the package message bundle; each run creates a SubscribeFunction over
 * the selection provider and executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.SubscribeFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class SubscribeAction extends AbstractIMAPAction {

	public SubscribeAction(ISelectionProvider provider, Shell shell) {
		super(provider, shell);
		setText(Messages.getString("SubscribeAction.0")); //$NON-NLS-1$
	}

	
	@Override
	public void run() {
		new SubscribeFunction(provider).execute();
	}

}

/*
 * JFace action labelled from the package message bundle. Each run creates an
 * EditSubscriptionFunction over the selection provider and executes it, which opens subscription
 * editing for the selected account.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.email.imap.functions.EditSubscriptionFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class EditSubscriptionAction extends AbstractIMAPAction {

	public EditSubscriptionAction(ISelectionProvider provider, Shell shell) {
		super(provider,shell);
		String text = Messages.getString("EditSubscriptionAction.0"); //$NON-NLS-1$
		setText(text);
	}

	@Override
	public void run() {
		new EditSubscriptionFunction(provider).execute();
	}

}

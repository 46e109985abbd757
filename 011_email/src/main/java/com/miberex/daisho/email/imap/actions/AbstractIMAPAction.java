/*
 * Base for the JFace actions in this package; it holds the selection provider and shell that each
 * subclass's run hands to a new function object.
 */
package com.miberex.daisho.email.imap.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractIMAPAction extends Action {
	protected final ISelectionProvider provider;
	protected final Shell shell;
	
	public AbstractIMAPAction(ISelectionProvider provider,Shell shell) {
		this.provider=provider;
		this.shell=shell;
	}

	@Override
	public abstract void run();

}

/*
 * Builds a table action that runs DeletePermanently on the selected emails. It sets only a
 * localized label, with no image descriptor.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.views.commands.DeletePermanently;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class PermenantDeleteAction extends EmailTableAction {

	public PermenantDeleteAction(ISelectionProvider provider, Shell shell) {
		super(new DeletePermanently(), provider, shell);
		setText(Messages.PermenantDeleteAction_0);
	}
}

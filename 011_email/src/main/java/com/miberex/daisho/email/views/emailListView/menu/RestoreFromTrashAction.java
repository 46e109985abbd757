/*
 * Builds a table action that runs RestoreFromTrash on the selected emails. It sets only a
 * localized label, with no image descriptor.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.views.commands.RestoreFromTrash;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class RestoreFromTrashAction extends EmailTableAction {

	public RestoreFromTrashAction(ISelectionProvider provider, Shell shell) {
		super(new RestoreFromTrash(), provider, shell);
		setText(Messages.RestoreFromTrashAction_0);
	}

}

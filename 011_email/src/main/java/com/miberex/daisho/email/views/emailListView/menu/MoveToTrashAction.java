/*
 * Builds a table action that moves the selected emails to the trash through a new MoveToTrash
 * command. It sets a localized label and an icon from the email plugin.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.MoveToTrash;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class MoveToTrashAction extends EmailTableAction {

	public MoveToTrashAction(final ISelectionProvider selectionProvider, final Shell shell) {
		super(new MoveToTrash(), selectionProvider, shell);
		setText(Messages.MoveToTrashAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/move-to-trash_16-px_K3.png"));
	}
}

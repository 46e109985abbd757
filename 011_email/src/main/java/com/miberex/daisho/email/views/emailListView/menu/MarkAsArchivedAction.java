/*
 * Builds a table action that applies MarkAsArchived to the selected emails. It sets a localized
 * label and loads its icon from the plugin's icons folder through ResourceManager.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.MarkAsArchived;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class MarkAsArchivedAction extends EmailTableAction {

	public MarkAsArchivedAction(ISelectionProvider selectionProvider, Shell shell) {
		super(new MarkAsArchived(), selectionProvider, shell);
		setText(Messages.MarkAsArchivedAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/set_archived_action_16px.png"));
	}

}

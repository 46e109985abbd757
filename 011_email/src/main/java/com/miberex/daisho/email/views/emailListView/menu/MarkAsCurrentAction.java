/*
 * Builds a table action that applies MarkAsCurrent to the selected emails. It sets a localized
 * label and loads its icon from the plugin's icons folder through ResourceManager.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.MarkAsCurrent;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class MarkAsCurrentAction extends EmailTableAction {

	public MarkAsCurrentAction(final ISelectionProvider selectionProvider, Shell shell) {
		super(new MarkAsCurrent(), selectionProvider, shell);
		setText(Messages.MarkAsCurrentAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/set_current_action_16px.png"));
	}
}

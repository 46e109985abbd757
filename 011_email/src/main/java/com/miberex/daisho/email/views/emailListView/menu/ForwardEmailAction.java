/*
 * Builds a table action that forwards the selected emails. It pairs a new ForwardEmail command
 * with the given selection provider and shell, then sets a localized label and an icon from the
 * email plugin.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.ForwardEmail;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class ForwardEmailAction extends EmailTableAction {

	public ForwardEmailAction(final ISelectionProvider selectionProvider, final Shell shell) {
		super(new ForwardEmail(), selectionProvider, shell);
		setText(Messages.ForwardEmailAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/forward_16-px.png")); //$NON-NLS-1$
	}
}

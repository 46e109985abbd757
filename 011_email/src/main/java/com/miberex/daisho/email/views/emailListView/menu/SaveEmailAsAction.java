/*
 * Builds a table action that runs SaveEmailAs on the selected emails. It sets an icon from the
 * email plugin through ResourceManager and a localized label.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.SaveEmailAs;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class SaveEmailAsAction extends EmailTableAction {

	public SaveEmailAsAction(final ISelectionProvider provider, final Shell shell) {
		super(new SaveEmailAs(), provider, shell);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/save-as_16-px_K3.png")); //$NON-NLS-1$
		setText(Messages.SaveEmailAsAction_0);
	}
}

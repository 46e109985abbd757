/*
 * Builds a table action that prints the selected emails. Its icon is loaded by plugin id string,
 * through AbstractUIPlugin rather than ResourceManager.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.views.commands.PrintEmail;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PrintEmailAction extends EmailTableAction {

	public PrintEmailAction(ISelectionProvider provider, Shell shell) {
		super(new PrintEmail(), provider, shell);
		setText(Messages.PrintEmailAction_0);
		// imageDescriptorFromPlugin returns null when the image cannot be found, which leaves the
		// action without an icon.
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.miberex.daisho.email", "icons/print_16-px_K3.png")); //$NON-NLS-1$
	}

}

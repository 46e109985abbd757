/*
 * Builds a table action that opens the selected emails with a new OpenEmail command. It sets a
 * localized label and an icon loaded through ResourceManager.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.OpenEmail;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class OpenEmailAction extends EmailTableAction {

	public OpenEmailAction(ISelectionProvider provider, Shell shell) {
		super(new OpenEmail(), provider, shell);
		setText(Messages.OpenEmailAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),"icons/open-e-mail_16-px_K3.png")); //$NON-NLS-1$
	}

}

/*
 * Builds a table action that replies to the selected email through a new ReplyTo command. It sets
 * a localized label and an icon from the email plugin.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.ReplyTo;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class ReplyToAction extends EmailTableAction {

	public ReplyToAction(final ISelectionProvider provider, final Shell shell) {
		super(new ReplyTo(), provider, shell);
		setText(Messages.ReplyToAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/reply_16-px_K2.png")); //$NON-NLS-1$
	}

}

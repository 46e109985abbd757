/*
 * Builds a table action that replies to all recipients of the selection through a new ReplyToAll
 * command. It sets an icon from the plugin and a localized label.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.ReplyToAll;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class ReplyToAllAction extends EmailTableAction {

	public ReplyToAllAction(ISelectionProvider provider, Shell shell) {
		super(new ReplyToAll(), provider, shell);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "icons/reply-to-all_16-px_K2.png"));
		setText(Messages.ReplyToAllAction_0);
	}

}

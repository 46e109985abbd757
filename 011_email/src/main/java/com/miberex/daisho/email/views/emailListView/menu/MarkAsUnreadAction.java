/*
 * Builds a table action that applies MarkAsUnread to the selected emails. It sets a localized
 * label and an icon loaded from the email plugin through ResourceManager.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.MarkAsUnread;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class MarkAsUnreadAction extends EmailTableAction {

	public MarkAsUnreadAction(ISelectionProvider selectionProvider, Shell shell) {
		super(new MarkAsUnread(), selectionProvider, shell);
		setText(Messages.MarkAsUnreadAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),	"icons/mark-unread_16-px.png"));
	
	}

}

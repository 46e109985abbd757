/*
 * Builds a table action that applies MarkAsRead to the selected emails. It sets a localized label
 * and an icon loaded from the email plugin through ResourceManager.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.views.commands.MarkAsRead;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class MarkAsReadAction extends EmailTableAction {

	public MarkAsReadAction(final ISelectionProvider selectionProvider, Shell shell) {
		super(new MarkAsRead(), selectionProvider, shell);
		setText(Messages.MarkAsReadAction_0);
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(),	"icons/mark-read_16-px.png"));

	}

}

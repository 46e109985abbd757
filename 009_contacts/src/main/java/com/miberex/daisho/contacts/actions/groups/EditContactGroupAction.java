/*
 * Menu action that, when run, calls editSelectedGroup on the group table viewer it was given; its
 * label comes from this package's message bundle.
 */
package com.miberex.daisho.contacts.actions.groups;

import org.eclipse.jface.action.Action;

import com.miberex.daisho.gui.tables.impl.group.GroupVirtualTableViewer;

/**
 * Starts renaming the group selected in the group table.
 */
public class EditContactGroupAction extends Action {

	private final GroupVirtualTableViewer groupViewer;

	public EditContactGroupAction(GroupVirtualTableViewer groupViewer) {
		this.groupViewer = groupViewer;
		setText(Messages.getString("EditContactGroupAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		groupViewer.editSelectedGroup();
	}
}

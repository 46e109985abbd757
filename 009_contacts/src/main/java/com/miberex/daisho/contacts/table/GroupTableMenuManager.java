/*
 * Builds the group table's context menu, with items for new group, edit, delete, the context
 * submenu and show in quick notes. Each time the menu opens, it enables edit and delete and shows
 * the context submenu only when the first selected element is a DO_ContactGroup. The new-group
 * item is never disabled, and the show action also listens for menu openings itself.
 */
package com.miberex.daisho.contacts.table;

import com.miberex.daisho.contacts.actions.groups.EditContactGroupAction;
import com.miberex.daisho.contacts.actions.groups.ShowInQuickNotesAction;
import com.miberex.daisho.contacts.groups.functions.DeleteGroupFromTableAction;
import com.miberex.daisho.contacts.table.actions.NewContactGroupAction;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.gui.tables.impl.group.GroupVirtualTableViewer;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

public class GroupTableMenuManager extends MenuManager implements
		IMenuListener {

	private final ISelectionProvider provider;
	private final NewContactGroupAction newContactGroupAction;
	private final EditContactGroupAction editContactGroupAction;
	private final DeleteGroupFromTableAction delete;
	private final GroupContextMenuManager contextMenu;
	private final ShowInQuickNotesAction showInQuickContactsAction;

	public GroupTableMenuManager(GroupVirtualTableViewer groupViewer) {

		TableViewer tableViewer = groupViewer.getTableViewer().getTableViewer();
		// The raw TableViewer is the provider for selection checks and for the delete and show
		// actions, while the context submenu and edit action receive the group viewer wrapper
		// instead.
		this.provider = tableViewer;

		newContactGroupAction = new NewContactGroupAction(tableViewer);
		editContactGroupAction = new EditContactGroupAction(groupViewer);

		delete = new DeleteGroupFromTableAction(groupViewer.getShell(),
				this.provider);
		this.contextMenu = new GroupContextMenuManager(groupViewer);

		this.showInQuickContactsAction = new ShowInQuickNotesAction(provider);

		initializeMenu();

		this.addMenuListener(this);
		// Both listeners are registered: this manager first, then the show action.
		this.addMenuListener(this.showInQuickContactsAction);
	}

	private void initializeMenu() {
		this.add(newContactGroupAction);
		this.add(editContactGroupAction);
		this.add(delete);
		this.add(new Separator());
		this.add(contextMenu);
		this.add(new Separator());
		this.add(this.showInQuickContactsAction);
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		this.enable(this.isDO_ContactGroupSelected());
	}

	private void enable(boolean enabled) {
		this.editContactGroupAction.setEnabled(enabled);
		this.delete.setEnabled(enabled);
		// When a group is selected and the submenu's SWT menu is null or disposed, the submenu is
		// added again before it is made visible.
		if (enabled && (this.contextMenu.getMenu() == null || this.contextMenu.getMenu().isDisposed())) {
			this.add(this.contextMenu);
		}
		this.contextMenu.setVisible(enabled);
	}

	/**
	 * An empty selection counts as no group selected, and only the first element is checked.
	 */
	private boolean isDO_ContactGroupSelected() {
		StructuredSelection selection = (StructuredSelection) provider
				.getSelection();
		if (!selection.isEmpty()) {
			Object object = selection.getFirstElement();
			return (object instanceof DO_ContactGroup);
		} else {
			return false;
		}
	}
}

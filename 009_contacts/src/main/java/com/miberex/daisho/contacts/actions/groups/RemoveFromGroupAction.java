/*
 * Context-menu action tied to a contact table and a group table. As the menu opens,
 * menuAboutToShow enables it only when getGroup finds an editable group and contacts are selected.
 * run checks the group again, then deletes the group relation for each selected contact.
 */
package com.miberex.daisho.contacts.actions.groups;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Contact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Removes the contacts selected in the contact table from the group selected in the group table.
 * Enabled only for a stored, non-dynamic, non-predefined group.
 */
public class RemoveFromGroupAction extends Action implements IMenuListener {

	private final TableViewer contactViewer;
	private final TableViewer groupViewer;

	public RemoveFromGroupAction(TableViewer contactViewer, TableViewer groupViewer) {
		this.contactViewer = contactViewer;
		this.groupViewer = groupViewer;
		setText(Messages.getString("RemoveFromGroupAction.0")); //$NON-NLS-1$
	}

	/**
	 * Looks only at the first selected element of the group table; returns null when it is not a
	 * group or when the group is dynamic or predefined.
	 */
	private DO_ContactGroup getGroup() {
		Object element = ((IStructuredSelection) groupViewer.getSelection()).getFirstElement();
		if (element instanceof DO_ContactGroup) {
			DO_ContactGroup group = (DO_ContactGroup) element;
			if (!group.isDymanic() && !group.isPredefined()) {
				return group;
			}
		}
		return null;
	}

	public void menuAboutToShow(IMenuManager manager) {
		// Re-evaluated every time the menu opens, so the enabled state follows both current
		// selections.
		setEnabled(getGroup() != null && !contactViewer.getSelection().isEmpty());
	}

	@Override
	public void run() {
		DO_ContactGroup group = getGroup();
		// Checked again because run can be called without the menu having just been shown.
		if (group == null) {
			return;
		}
		List<?> contacts = ((IStructuredSelection) contactViewer.getSelection()).toList();
		DH_ContactGroup_Contact_RelationshipHandler handler = DH_ContactGroup_Contact_RelationshipHandler.getInstance();
		try {
			// Elements that are not contacts are skipped; since the try wraps the whole loop, a
			// failed deletion stops the rest while earlier removals stay done.
			for (Object contact : contacts) {
				if (contact instanceof DO_Contact) {
					handler.deleteRelation(group, (DO_Contact) contact);
				}
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
}

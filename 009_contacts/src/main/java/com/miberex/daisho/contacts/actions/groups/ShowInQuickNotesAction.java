/*
 * Check-box menu item bound to the first selected contact group. menuAboutToShow copies the
 * group's quick-contacts flag into the checked state each time the menu opens. When the item is
 * chosen, run writes the checked state back to the group and stores it, so this action must be
 * registered as a menu listener for that state to be current.
 */
package com.miberex.daisho.contacts.actions.groups;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Check item that shows or hides the selected group in the quick contacts view.
 */
public class ShowInQuickNotesAction extends Action implements IMenuListener {

	private final ISelectionProvider provider;

	public ShowInQuickNotesAction(ISelectionProvider provider) {
		super(Messages.getString("ShowInQuickNotesAction.0"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
		this.provider = provider;
	}

	private DO_ContactGroup getGroup() {
		Object element = ((IStructuredSelection) provider.getSelection()).getFirstElement();
		return element instanceof DO_ContactGroup ? (DO_ContactGroup) element : null;
	}

	public void menuAboutToShow(IMenuManager manager) {
		DO_ContactGroup group = getGroup();
		setEnabled(group != null);
		// With no group selected the item is shown unchecked and disabled.
		setChecked(group != null && group.isShownInQuickContacts());
	}

	@Override
	public void run() {
		DO_ContactGroup group = getGroup();
		if (group == null) {
			return;
		}
		// For a check-box action the checked state is already toggled when run is called from the
		// menu, so it holds the user's new choice.
		group.setShowInQuickContacts(isChecked());
		try {
			DH_ContactGroup_Handler.getInstance().store(group, null);
		} catch (DaishoDB_Exception e) {
			// A failed store is only printed; the group object keeps the new flag.
			e.printStackTrace();
		}
	}
}

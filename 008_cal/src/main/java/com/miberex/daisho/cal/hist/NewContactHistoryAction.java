/*
 * Menu action that opens the history dialog in manual-create mode, prefilled with a contact and,
 * when one is found, a goal. The contact comes from the contact selection provider and falls back
 * to the database owner's contact. The goal comes from the project selection provider and is read
 * only while the goal tree view is open. If neither source yields a contact, nothing opens.
 */
package com.miberex.daisho.cal.hist;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.imap.DialogHistory;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IViewPart;

/**
 * Handles adding new contact history items.
 */
public class NewContactHistoryAction extends Action {

	public NewContactHistoryAction() {
		setText(Messages.getString("NewContactHistoryAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("NewContactHistoryAction.1")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/new.png")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {

		DO_Contact contact = null;
		ISelectionProvider contactProvider = SelectionService.getInstance().getSelectionProvider(Id.CONTACT);
		if (contactProvider != null) {
			ISelection selection = contactProvider.getSelection();
			if (!selection.isEmpty()) {
				DO_DaishoObject object = ViewerUtils.getObject(selection);
				if (object instanceof DO_Contact) {
					contact = (DO_Contact) object;
				}
			}
		}

		// if selection was not found return the Database owner's contact
		if (contact == null) {
			// Reached when no contact provider is registered, its selection is empty, or the
			// selected object is not a contact.
			DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
			if (dbOwner != null) {
				contact = dbOwner.getContact();
			}
		}
		
		DO_Goal goal = null;
		IViewPart goalView = WorkbenchUtils.findView(E_View.GOAL_TREE);
		// The goal stays null when the goal tree view is not open, so the dialog then gets no
		// goal.
		if (goalView != null) {
			ISelectionProvider goalProvider = SelectionService.getInstance().getSelectionProvider(Id.PROJECT);
			ISelection selection = goalProvider.getSelection();
			if (!selection.isEmpty()) {
				goal = ((DO_Goal)ViewerUtils.getObject(selection));
			}
		}

		// Without a contact the action does nothing and shows no message.
		if (contact != null) {
			DialogHistory dialog = new DialogHistory(WorkbenchUtils.getShell(), contact, goal);
			dialog.setCreateManually(true);
			dialog.open();
		}
	}

}

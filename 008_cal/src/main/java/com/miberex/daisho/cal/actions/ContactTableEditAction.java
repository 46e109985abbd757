/*
 * View action delegate that brings up the contact actions view in the contacts perspective and,
 * when that view is a ContactCalendarListView, runs an EditAction on whatever that view currently
 * has selected.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.table.ContactCalendarListView;
import com.miberex.daisho.cal.table.EditAction;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

public class ContactTableEditAction implements IViewActionDelegate {
	public ContactTableEditAction() {
	}

	@Override
	public void run(IAction action) {
		try {
			IViewPart part = WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_ACTIONS);
			// Any other view type, including a null part, is skipped without a message.
			if (part instanceof ContactCalendarListView) {
				ContactCalendarListView view = (ContactCalendarListView) part;
				new EditAction(view.getSite().getSelectionProvider()).run();
			}
		} catch (WorkbenchException e) {
			// A failure to show the view only prints the stack trace, and nothing is edited.
			e.printStackTrace();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void init(IViewPart view) {
	}
}

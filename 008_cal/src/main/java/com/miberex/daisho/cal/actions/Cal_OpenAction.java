/*
 * Opens an edit dialog for whatever is selected in the week view that GuiElementBroker reports as
 * active. The selection passed to selectionChanged is not used. The other delegate methods are
 * empty.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.CompDayEventItem;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the edit dialog for the calendar entry (or day event) selected in the active week view.
 */
public class Cal_OpenAction implements IWorkbenchWindowActionDelegate {

	public void run(IAction action) {
		CompWeek compWeek = GuiElementBroker.getInstance().getActiveCompWeek();
		// When no week view is active, the action does nothing.
		if (compWeek == null) {
			return;
		}
		CompCalendarItem calItem = compWeek.getSelectedCalItem();
		CompDayEventItem dayEventItem = compWeek.getSelectedDayEventItem();
		// A selected calendar item takes precedence over a selected day event. Disposed widgets
		// are skipped, so a selection left over from a closed view opens no dialog.
		if (calItem != null && !calItem.isDisposed()) {
			calItem.openEditDalog();
		} else if (dayEventItem != null && !dayEventItem.isDisposed()) {
			// Day events have no dialog method of their own, so the static dialog gets the item's
			// mapper and the active window's shell as parent.
			Dialog_CalItem_Edit.openEditDalog(dayEventItem.getActionGuiMapper(),
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}

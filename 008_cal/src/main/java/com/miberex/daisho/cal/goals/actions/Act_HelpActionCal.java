/*
 * Action delegate for a view or a workbench window that brings up the calendar action list in the
 * calendar perspective, not the goals perspective, and runs that list's help action. The init,
 * selection and dispose callbacks are empty, so the class holds no state.
 */
package com.miberex.daisho.cal.goals.actions;

import com.miberex.daisho.cal.table.CalendarListView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.WorkbenchException;

public class Act_HelpActionCal implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	//shows the calendar action list and runs its help action.
	
	public void init(IViewPart view) {
	}

	/**
	 * The IAction argument is ignored; the calendar view is looked up on every call.
	 */
	public void run(IAction action) {
		run();
	}

	private void run() {		
		try {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.CALENDAR, E_View.CAL_ACTION_LIST);
			// If the view is not a CalendarListView, or is null, no help is shown.
			if (view instanceof CalendarListView) {
				CalendarListView calv = ((CalendarListView) view);
				calv.getHelpAction().run();		
			}
		} catch (WorkbenchException e) {
			// The failure is printed and swallowed, so run returns normally.
			e.printStackTrace();
		}		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}

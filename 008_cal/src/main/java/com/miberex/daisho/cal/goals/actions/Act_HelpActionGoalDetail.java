/*
 * Action delegate for a view or a workbench window that brings up the goal actions list in the
 * goals perspective and runs that list's help action. The init, selection and dispose callbacks
 * are empty, so the class keeps no state between invocations.
 */
package com.miberex.daisho.cal.goals.actions;

import com.miberex.daisho.cal.goals.table.GoalActionListView;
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

public class Act_HelpActionGoalDetail implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	//shows the goal action list and runs its help action.
	
	public void init(IViewPart view) {
	}

	/**
	 * The IAction argument is ignored; the view is located again each time.
	 */
	public void run(IAction action) {
		run();
	}

	private void run() {		
		try {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.GOALS, E_View.GOAL_ACTIONS);
			// If the view is not a GoalActionListView, or is null, no help is shown.
			if (view instanceof GoalActionListView) {
				GoalActionListView galv = ((GoalActionListView) view);
				galv.getHelpAction().run();		
			}
		} catch (WorkbenchException e) {
			// The failure is printed and swallowed, so the caller sees a normal return.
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

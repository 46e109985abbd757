/*
 * Action delegate for a view or a workbench window that brings up the goal tree in the goals
 * perspective and delegates to that view's drag-and-drop delete action. The init, selection and
 * dispose callbacks are empty, so the class holds no state between calls.
 */
package com.miberex.daisho.cal.goals.actions;

import com.miberex.daisho.cal.goals.GoalList_View;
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

public class Act_DNDDeleteGoalAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	//shows the goal tree and runs its drag-and-drop delete action.
	
	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * Public, so code without an IAction can start the same delete directly.
	 */
	public void run() {		
		try {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.GOALS, E_View.GOAL_TREE);
			// If the shown view is not a GoalList_View, or is null, nothing is deleted.
			if (view instanceof GoalList_View) {
				GoalList_View golv = ((GoalList_View) view);
				golv.getDNDDeleteGoalAction().run();		
			}
		} catch (WorkbenchException e) {
			// The failure is only printed, and the caller sees a normal return.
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

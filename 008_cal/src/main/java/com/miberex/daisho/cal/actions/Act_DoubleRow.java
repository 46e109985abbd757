/*
 * Menu or toolbar delegate that, when run, brings up the planning view in the planning perspective
 * and triggers that view's double-row action. Both init methods keep nothing, so the same body
 * serves view and window contributions alike.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.planning.Plan_View;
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

public class Act_DoubleRow implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * Default constructor.
	 * 
	 */
	public Act_DoubleRow() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Both entry points lead into the private run, so the IAction argument is ignored and the
		// result does not depend on which contribution fired.
		run();
	}
	
	private void run() {
		IViewPart view;
		try {
			view = WorkbenchUtils.showView(E_Perspective.PLANNING,E_View.PLANNING_VIEW);
			// If showView hands back a part that is not a Plan_View, the check skips the call
			// rather than failing on the cast, and nothing happens.
			if (view instanceof Plan_View) {
				Plan_View plan_View = (Plan_View)view;
				plan_View.getDoubleRowAction().run();
			}
		} catch (WorkbenchException e) {
			// A failure to open the perspective or view is only printed, and the action then does
			// nothing visible.
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

}

/*
 * Brings up the goal tree in the goals perspective and runs that view's help action, through
 * run(IAction) as an action delegate or through execute as a command handler. Unlike the
 * AbstractHandler-based handlers in this package, it implements IHandler directly. isEnabled and
 * isHandled both return false, and the listener methods keep no listeners, since these fixed
 * answers never change.
 */
package com.miberex.daisho.cal.goals.actions;

import com.miberex.daisho.cal.goals.GoalList_View;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.WorkbenchException;

public class Act_HelpAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate, IHandler {

	//shows the goal tree and runs its help action.
	
	public void init(IViewPart view) {
	}

	/**
	 * This path checks neither isEnabled nor isHandled, so the help action runs whenever the
	 * delegate is invoked.
	 */
	public void run(IAction action) {
		run();
	}

	private void run() {		
		try {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.GOALS, E_View.GOAL_TREE);
			// If the view is not a GoalList_View, or is null, no help is shown.
			if (view instanceof GoalList_View) {
				GoalList_View golv = ((GoalList_View) view);
				golv.getHelpAction().run();		
			}
		} catch (WorkbenchException e) {
			// The failure is printed and swallowed, so both entry points return normally.
			e.printStackTrace();
		}		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}

	@Override
	public boolean isEnabled() {
		// A fixed false, so the command framework treats this handler as disabled.
		return false;
	}

	@Override
	public boolean isHandled() {
		// A fixed false, so this handler reports that it does not handle the command.
		return false;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

}

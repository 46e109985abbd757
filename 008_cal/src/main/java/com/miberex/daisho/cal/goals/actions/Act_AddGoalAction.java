/*
 * Opens the goal tree view in the goals perspective and triggers its add-goal action, both as a
 * command handler through execute and as an action delegate through run(IAction). The enabled
 * state follows LicenseUtil.isFullLicense. The constructor sets it once, then registers a listener
 * that sets it again each time the licensing status changes, so the handler keeps one boolean of
 * state, owned by AbstractHandler.
 */
package com.miberex.daisho.cal.goals.actions;

import com.miberex.daisho.cal.goals.GoalList_View;
import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.activation.LicensingListener;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.WorkbenchException;

public class Act_AddGoalAction extends AbstractHandler implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	//shows the goal tree and runs its add-goal action.
	//enabled only with a full license.
	
	public Act_AddGoalAction() {
		super();
		// Field initializers run before this body, so listener is already assigned when it is
		// registered on the next line.
		checkLicenseState();
		LicenseUtil.addLicensingListener(listener);
	}

	private LicensingListener listener = new LicensingListener() {
		public void licenseStatusUpdated() {
			checkLicenseState();
		}
	};	
	
	private void checkLicenseState() {
		// setBaseEnabled notifies handler listeners when the value actually changes, which lets
		// bound menus and toolbars refresh.
		setBaseEnabled(LicenseUtil.isFullLicense());		
	}
	
	public void init(IViewPart view) {
	}


	public void run(IAction action) {
		run();
	}

	
	private void run() {
		try {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.GOALS, E_View.GOAL_TREE);
			// A result of any other type, or null, makes the call do nothing.
			if (view instanceof GoalList_View) {
				GoalList_View golv = ((GoalList_View) view);
				golv.getAddGoalAction().run();		
			}
		} catch (WorkbenchException e) {
			// The exception is printed and swallowed, so execute and run(IAction) both return
			// normally.
			e.printStackTrace();
		}
	}


	public void selectionChanged(IAction action, ISelection selection) {
	}


	public void dispose() {
	}


	public void init(IWorkbenchWindow window) {
	}


	public void addHandlerListener(IHandlerListener handlerListener) {
	}


	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}


	/**
	 * Always true, so the command framework treats this handler as active whenever it is
	 * registered.
	 */
	public boolean isHandled() {
		return true;
	}


	public void removeHandlerListener(IHandlerListener handlerListener) {
	}



}

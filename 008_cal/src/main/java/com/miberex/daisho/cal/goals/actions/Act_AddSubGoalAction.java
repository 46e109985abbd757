/*
 * Opens the goal tree view in the goals perspective and triggers its add-subgoal action, through
 * either execute or run(IAction). Enablement is not stored. Each isEnabled call asks the shared
 * SelectionService for the PROJECT selection and enables only when its first element is a DO_Goal.
 * The handler also listens to that selection and fires a handler-changed event, so the workbench
 * queries isEnabled again after the selection changes.
 */
package com.miberex.daisho.cal.goals.actions;

import com.miberex.daisho.cal.goals.GoalList_View;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.WorkbenchException;

public class Act_AddSubGoalAction extends AbstractHandler implements IViewActionDelegate, IWorkbenchWindowActionDelegate, ISelectionChangedListener {

	
	//shows the goal tree and runs its add-subgoal action.
	//enabled only while a goal is selected.
	
	public Act_AddSubGoalAction() {
		super();
		// getInstance is called directly here. The service field below holds the same singleton
		// and is already initialized when this line runs.
		SelectionService.getInstance().addSelectionChangedListener(Id.PROJECT, this);
	}

	
	private final SelectionService service = SelectionService.getInstance();
	
	
	public void selectionChanged(IAction action, ISelection selection) {
	}


	public void init(IWorkbenchWindow window) {
	}


	public void init(IViewPart view) {		
	}


	public void run(IAction action) {
		run();
	}

	
	private void run() {
		try {
			IViewPart view = WorkbenchUtils.showView(E_Perspective.GOALS, E_View.GOAL_TREE);
			if (view instanceof GoalList_View) {
				GoalList_View golv = ((GoalList_View) view);
				golv.getAddSubgoalAction().run();		
			}
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
		
	}


	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}


	@Override
	public boolean isEnabled() {
		if (isAllowToEnable()) {
			return true;
		}
		
		return false;
	}

	public boolean isHandled() {
		return true;
	}

	private boolean isAllowToEnable() {
		// The cast requires the service to hold a StructuredSelection for PROJECT. Any other
		// ISelection type throws ClassCastException.
		StructuredSelection selection = (StructuredSelection) service.getSelection(Id.PROJECT);
		if(selection != null && !selection.isEmpty()) {
			Object firstElement = selection.getFirstElement();
			// Only the first element counts. A goal followed by other objects enables the handler,
			// but the reverse order does not.
			if (firstElement instanceof DO_Goal) {
				return true;
			}

			
		} else {
			return false;
		}
		// Reached when the selection is non-empty but starts with something other than a goal.
		return false;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		// An empty selection sends no event, so only non-empty selections trigger a re-query.
		if (!selection.isEmpty()) {
			// Both true flags report that the enabled and handled states may have changed, so
			// listeners call isEnabled again.
			fireHandlerChanged(new HandlerEvent(this, true, true));
		}
	}



}

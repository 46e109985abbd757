/*
 * Accepts drops onto the goal tree from a local selection transfer, looking only at the first
 * selected element. A dragged goal is handed to the tree's performDrag with the drop location and
 * target; a dragged ActionToGenericTodo is attached to the goal it was dropped on, together with
 * that goal's context. validateDrop stores that goal in a field which performDrop then reads, so
 * the two must run in that order for the same drop.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class GoalTreeDropAdapter extends ViewerDropAdapter {
	
	private final CheckboxTreeViewer viewer;
	private final CompGoalsTree tree;
	/**
	 * Set by validateDrop only for to-do drops; null when the last such check found no target.
	 */
	private Object target = null;
	
	public GoalTreeDropAdapter(CheckboxTreeViewer viewer, CompGoalsTree tr) {
		super(viewer);
		this.viewer = viewer;
		tree = tr;
	}

	@Override
	public boolean performDrop(Object data) {
		StructuredSelection selection = (StructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
		Object object = selection.getFirstElement();
        if (object instanceof DO_Goal) {//TODO: remove this, its duplicated code
            setScrollExpandEnabled(true);
            setFeedbackEnabled(true);
            setSelectionFeedbackEnabled(false);
    		// Expanded branches are captured before the move and restored after it, so the tree
    		// shows the same branches open as before the drop.
    		Object[] expandedElements = viewer.getExpandedElements();
            
            boolean result = tree.performDrag(getCurrentLocation(), getCurrentTarget());
            viewer.setExpandedElements(expandedElements);
            return result;
        }else if (object instanceof ActionToGenericTodo){
        	
            setScrollExpandEnabled(true);
            setFeedbackEnabled(true);
            setSelectionFeedbackEnabled(false);
            ActionToGenericTodo action = (ActionToGenericTodo) object;
            DO_Goal goal = (DO_Goal) target;
            DO_Context context = goal.getContext();
            action.getAction().setGoal(goal);
            action.setContext(context, null);
            return true;
        } 
		
		return false;
	}

	@Override
	public boolean validateDrop(Object target, int op, TransferData type) {
		LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		if (transfer.isSupportedType(type)) {
            StructuredSelection selection = (StructuredSelection) transfer.getSelection();
            if (selection == null || selection.isEmpty()) {
                return false;
            }
            Object object = selection.getFirstElement();
            // Goals are accepted even without a target item, leaving the decision to performDrag;
            // to-dos need a goal under the pointer.
            if (object instanceof DO_Goal) {
                return true;
            }else if (object instanceof ActionToGenericTodo){
            	if(target != null){
            		this.target = target;
            		return true;
            	}else{
            		this.target = null;
            		return false;
            	}
            }            
        }
		return false;
	}

}

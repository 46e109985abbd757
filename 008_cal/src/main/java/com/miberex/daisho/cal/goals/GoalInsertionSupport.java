/*
 * Adds new goals to a goal tree from the keyboard: Ctrl+Down inserts a sibling after the selected
 * goal and Ctrl+Right adds a child to it. Both start from the first selected goal, copy its
 * context and give the new goal a placeholder description. The two position helpers compute the
 * new goal's order value: the sibling takes the slot that follows the selected goal, and the child
 * goes after its last subgoal. The new goal is then selected in the viewer.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class GoalInsertionSupport extends KeyAdapter {
    private final TreeViewer viewer;

    public GoalInsertionSupport(TreeViewer tv)
    {
        super();
        viewer = tv;
    }

    @Override
    public void keyReleased (KeyEvent e) {
        // The state mask must equal CTRL exactly, so combinations such as Ctrl+Shift+Down do
        // nothing.
        if (e.keyCode == SWT.ARROW_DOWN && e.stateMask == SWT.CTRL) {
            createNewGoal();
        } else if (e.keyCode == SWT.ARROW_RIGHT && e.stateMask == SWT.CTRL) {
            createNewSubgoal();
        }
    }

    private void createNewGoal()
    {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        DO_Goal goal = (DO_Goal) selection.getFirstElement();

        try {
            if (goal != null) {
                DO_Goal newGoal = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();

                // The siblings are the main goals when the selected goal has no parent, and the
                // parent's subgoals otherwise.
                DO_Goal parentGoal = goal.getSuperGoal();
                newGoal.setContext(goal.getContext());
                newGoal.setDesc("Enter goal description...");

                List<? extends DO_DaishoObject> goals;

                if (parentGoal == null)
                    goals = DH_Goal_Handler.getInstance().getAllMainGoals();
                else
                    goals = parentGoal.getSubgoals();

                int newPosition = getNextPosition(goals, goal);

                // Under a parent the goal is inserted through addSubGoal at the computed position;
                // a main goal only receives the position value.
                if (parentGoal != null)
                    parentGoal.addSubGoal(newGoal, newPosition);
                else
                    newGoal.setPosition(newPosition);

                selectGoal(newGoal);
                viewer.getTree().layout();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds a tree path with the goal as its only segment and reveals it while selecting it.
     */
    private void selectGoal(DO_Goal goal)
    {
        Object[] segments = new Object[1];
        segments[0] = goal;

        TreePath path = new TreePath(segments);
        TreeSelection sel = new TreeSelection(path);
        viewer.setSelection(sel, true);
    }


    private void createNewSubgoal()
    {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        DO_Goal goal = (DO_Goal) selection.getFirstElement();

        try {
            if (goal != null) {
                DO_Goal newGoal = (DO_Goal) DO_Goal_Type.getInstance().createNewObj();
                newGoal.setSuperGoal(goal);
                // Puts the new child after all existing subgoals, then stores it and selects it.
                int newPosition = getLastPosition(goal.getSubgoals());
                newGoal.setPosition(newPosition);
                newGoal.setContext(goal.getContext());
                newGoal.setDesc("Enter goal description...");
                DH_Goal_Handler.getInstance().store(newGoal, null);
                this.viewer.setSelection(new StructuredSelection(newGoal));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns the highest position plus 1, so positions 1, 4 and 2 give 5 and an empty list gives
     * 1.
     */
    private int getLastPosition(List<DO_Goal> goals)
    {
        int max = 0;
        for (DO_Goal goal : goals)
        {
            int pos = goal.getPosition();
            if (pos > max)
                max = pos;
        }

        return max + 1;
    }

    /**
     * Returns the position of the sibling that follows the target; if the target is last, its
     * position plus 1. For positions 1, 2 and 5 with the target at 2 the result is 5, and with the
     * target at 5 it is 6. An empty list gives 0, and a target that is not in the list gives the
     * last sibling's position.
     */
    private int getNextPosition(List<? extends DO_DaishoObject> goals, DO_Goal target)
    {
        int pos = 0;

        if (goals.isEmpty())
            return pos;

        boolean found = false;

        for (DO_DaishoObject object : goals)
        {
            DO_Goal goal = (DO_Goal) object;
            pos = goal.getPosition();

            // The break comes after pos is read, so the value returned is the position of the goal
            // that comes after the target.
            if (found)
                break;

            if (goal.equals(target))
            {
                found = true;
                pos = goal.getPosition() + 1;
            }
        }

        return pos;
    }
}

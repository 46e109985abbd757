package com.miberex.daisho.reports.handlers;

import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Prints goals as a depth-first tree, one goal per fetch, numbered like "1.2.1." by level.
 */
public class DRH_GoalList extends GenericReportHandler
{
    private static final Logger log = Logger.getLogger(DRH_GoalList.class);
    
    // ----------------------------------CONSTANTS---------------------------------------
    public static final String TITLE = "My Goals"; //$NON-NLS-1$
    
    private static final String data_number = "data_number"; //$NON-NLS-1$
    private static final String data_description = "data_description"; //$NON-NLS-1$
    private static final String data_context = "data_context"; //$NON-NLS-1$
    private static final String data_due = "data_due"; //$NON-NLS-1$
    private static final String data_priority = "data_priority"; //$NON-NLS-1$
    private static final String data_completion = "data_completion"; //$NON-NLS-1$
    private static final String data_group = "data_group"; //$NON-NLS-1$
    
    private static final String lbl_number = "lbl_number"; //$NON-NLS-1$
    private static final String lbl_description = "lbl_description"; //$NON-NLS-1$
    private static final String lbl_context = "lbl_context"; //$NON-NLS-1$
    private static final String lbl_due = "lbl_due"; //$NON-NLS-1$
    private static final String lbl_priority = "lbl_priority"; //$NON-NLS-1$
    private static final String lbl_completion = "lbl_completion"; //$NON-NLS-1$
    
    /**
     * Each entry is the remaining sibling list at one level below the current main goal; the top
     * entry is the deepest level.
     */
    private final Stack<List<DO_Goal>> stack = new Stack<List<DO_Goal>>();

    // ---------------------------CONSTRUCTORS-------------------------------------------
    public DRH_GoalList()
    {
    	super(DH_Goal_Handler.getInstance(), DO_Goal_Type.getInstance());
    	log.debug("Running Goal Report");
    }

    /**
     * With no filter, the list starts from all main goals; with a filter, the base class loads
     * objects.
     */
    @Override
    public void open(IDataSetInstance dataSet)
    {
    	log.debug("Opening Report");
    	
    	//If no filter (e.g. from auto filter) then get all Main Goals.
    	if(filter==null)
    	{
    		objects = ((DH_Goal_Handler) handler).getAllMainGoals();
    	}
    	else
    	{
    		super.open(dataSet);
    	}
    }
    
    // --------------------------METHODS-------------------------------------------
    @Override
    public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row)
    {
        DO_Goal goal;
        try
        {
        	if(objects==null) return false;
            // The title is set on every row, so each row carries it.
            setTitle(row,TITLE);

            //If there are no sub goals to process
            if(stack.isEmpty())
            {
            	//If there are no more goals to process, then return false (end it all)...
            	if(objects.isEmpty()) return false;

            	//Get and print current goal, then start a new goal group.
            	goal	= (DO_Goal) objects.remove(0);
            	// group counts main goals and goes into every row of that goal's tree.
            	group++;
                // The number is made with the depth the goal is printed at, before depth changes
                // for its children.
                printRow(goal, row, addToCount(depth));

                List<DO_Goal> subGoals = goal.getSubgoals();
                // depth goes up only when a child list is pushed, so it always equals the stack
                // size.
                if(!subGoals.isEmpty())
                {
                    stack.push(subGoals);
                    depth++;
                }
            }
            //else there are other sub goals to process
            else
            {
                List<DO_Goal> goals = stack.peek();
                // Takes the next sibling at the deepest level; the loop below pops a level once it
                // is empty, so this list is never empty here.
                goal = goals.remove(0);

                printRow(goal, row, addToCount(depth));

                List<DO_Goal> subgoals = goal.getSubgoals();
                // If it has no more goals or goal has not been broken down,
                // print out the remaining list entry.
                if(subgoals.isEmpty())
                {
                    // If there are no more goals in the current list, go back to the previous.
                    while(!stack.isEmpty())
                    {
                        // Go back to the previous list, only when the list in current
                        // level is empty (last)
                        if(stack.peek().isEmpty())
                        {
                            // Pops every level that is now empty, so the next fetch goes on with
                            // the nearest level that still has goals, or with the next main goal.
                            stack.pop();
                            depth--;
                        }
                        else
                            break;
                    }
                }
                else
                {
                    stack.push(subgoals);
                    depth++;
                }
            }
            // Returning true makes the engine call fetch again for the next goal.
            return true;
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    // ---------------------------PRIVATE HELPER METHODS---------------------------------------------
    private final ArrayList<Integer> counter = new ArrayList<Integer>(10);
    private int depth = 0;
    private int group = 0;

    /**
     * Keeps one counter per level. Moving to a deeper level starts at 0, and going back up drops
     * the deeper counters. For example, after "1.2." the next level-0 goal gives "2.".
     */
    private String addToCount(final int depth)
    {
        try
        {
            // Adds a new level only one deeper than the last, which holds since depth grows by
            // one.
            if (depth > (counter.size() - 1))
            {
                counter.add(depth, 0);
            }

            // Drop the counters of all deeper levels
            for (int i = counter.size() - 1; i > depth; i--)
            {
                counter.remove(i);
            }

            Integer count = counter.get(depth);
            count = count + 1;
            counter.set(depth, count);
            String out = "";

            // Build the dotted number from the counters of each level
            for (int i = 0; i < (depth + 1); i++)
            {
                out += (counter.get(i) + ".");
            }

            return out;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            // Falls back to "1" if the counters cannot be read.
            return "1";
        }
    }

    private void printRow(DO_Goal goal, IUpdatableDataSetRow row, String number)
    {
        try
        {	
        	// Labels are set on every row, so each row carries its own headings.
        	row.setColumnValue(lbl_number, Messages.getString("DRH_GoalList.18"));
        	row.setColumnValue(lbl_description, Messages.getString("DRH_GoalList.19"));
        	row.setColumnValue(lbl_context, Messages.getString("DRH_GoalList.20"));
        	row.setColumnValue(lbl_due, Messages.getString("DRH_GoalList.21"));
        	row.setColumnValue(lbl_priority, Messages.getString("DRH_GoalList.22"));
        	row.setColumnValue(lbl_completion, Messages.getString("DRH_GoalList.23"));
            // Set the fetched data for the current row.
            row.setColumnValue(data_number, number);
            row.setColumnValue(data_description, goal.getDesc());
            // A goal with no context leaves the context column empty.
            if(goal.getContext() != null)
            {
                row.setColumnValue(data_context, goal.getContext().getName());
            }

            //TODO - proper time format
            GregorianCalendar due = goal.getDue();
            if(due != null)
            {
                row.setColumnValue(data_due, due.getTime());
            }

            row.setColumnValue(data_priority, goal.getWeightDecode());
            
            //Status
            String completion = "";
            List<DO_Goal> subgoals = goal.getSubgoals();
            if(!subgoals.isEmpty())
            {
            	int complete = 0;
            	for(DO_Goal subgoal : subgoals)
            	{
            		if(subgoal.getFinished()!=null) complete++;
            	}
            	// Percentage of direct subgoals with a finish value, rounded down by integer
            	// division, e.g. 2 of 3 gives "66%".
            	completion = ((complete * 100) / subgoals.size()) + "%";
            }
            else if(goal.isFinished()) completion = Messages.getString("DRH_GoalList.25");
            
            row.setColumnValue(data_completion, completion);
            row.setColumnValue(data_group, group);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (ScriptException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
        }

    }
}

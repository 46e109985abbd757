package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An instance of a Goal with its attributes.
 * <br>
 *      DESC = String that summarize the goal<br>
 *      POSITION = position of this goal in respect with other in the same level or List<br>
 *      DUE = "Due" DateTime of the goal<br>
 *      WEIGHT = weight of the goal(importance)<br>
 *      ACTIONS = virtual list of all the actions associated with this goal<br>
 *      SUPERGOAL = possibly Foreign Key of SuperGoal<br>
 *      DETAILS = details of the goal<br>
 *      MEASURE = how measure if the goal is achieved<br>
 *      FINISHED = DateTime when the goal was achieved(null if still open)<br>
 *      SUBGOALS = virtual list of all the subgoals associated with this goal<br>
 *      MAINGOAL = primary key of the top goal of this goal<br>
 *      ALL_SUBGOALS = virtual list of all (even indirect) subgoals associated with this goal
 *      HISTORY = virtual list of all the history actions associated with this goal<br>
 *      <br>
 *      Associated Class: <b>DO_Goal_Type</b><br><br>
 *      Associated Handler: <b>DH_Goal_Handler</b><br><br>
 * 
 */
public class DO_Goal extends DO_DaishoObject {

    private static final Logger log = Logger.getLogger(DO_Goal.class);
    private static final DH_Goal_Handler goalHandler = DH_Goal_Handler.getInstance();

    /**
     * Creates a Goal Object.
     * 
     * @param objectType
     *            DO_Goal_Type
     */
    public DO_Goal(DO_DaishoObjectType objectType) {
        super(objectType);
        setDefaultValues();
    }

    /**
     * Returns the context in which this goal exists. <br>
     * A subgoal returns the context of its super goal.<br>
     * <br> 
     * 
     * @return the context in which this goal exists. Null if not set.
     * 
     */
    public DO_Context getContext() {
        
        // first try to find the context in which this goal resides
        if(getSuperGoal() == null){
            // Only a main goal reads its own CONTEXT attribute; a subgoal walks up its super goals
            // to the top.
            return (DO_Context) ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.CONTEXT.def.getAttrID())).getObj();
        } else {
            return getSuperGoal().getContext();
        }
    }
    
    /**
     * Sets the context in which goal exists.
     * A subgoal always takes the context of its super goal.
     * 
     * @param  context    
     *              Context to set.
     */
    public void setContext(DO_Context context){
        //Retrieve the foreign key and set
        if(getSuperGoal() == null){
            DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.CONTEXT.def.getAttrID());
            if(context != null){
                attr.set(context.getPrimaryKey());
            } else {
                // A null context is stored as the placeholder key rather than null.
                attr.set(DO_DaishoObject.getPlaceholderKey());
            }
            attr.setDefault(false);
        } else {
            DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.CONTEXT.def.getAttrID());
            // A subgoal takes the context of its super goal and ignores the argument; a missing
            // context is stored as the placeholder key.
            DO_Context superContext = getSuperGoal().getContext();
            attr.set(superContext != null ? superContext.getPrimaryKey() : DO_DaishoObject.getPlaceholderKey());
            attr.setDefault(false);
        }        
    }

    /**
     * Sets the description of the goal. <br>
     * <br>
     * 
     * @param  desc    
     *              A string summarizing the goal
     */
    public void setDesc(String desc) {
        DA_String attr = (DA_String) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.DESC.def.getAttrID());
        attr.set(desc);
        attr.setDefault(false);
    }

    /**
     * Returns the description of this goal. <br>
     * <br>
     * 
     * @return the description of this goal. Null if not set.
     * 
     */
    public String getDesc() {
        return ((DA_String) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.DESC.def.getAttrID())).get();
    }
    
    /**
     * Get the position of this goal. <br>
     * <br>
     * @return the position.
     */
    public int getPosition() {
        return ((DA_Int) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.POSITION.def.getAttrID())).getInt();
    }

    /**
     * Sets the position of the goal.<br>
     * This method sort all the goals with the same parent at the correct position.
     * @param position 
     */
    public void setPosition(int position) {
        // Main goals have no shared parent list, so they are reordered against every main goal
        // from the handler; subgoals only write the attribute.
        if (isMainGoal()) {
            List<DO_DaishoObject> mainGoals = goalHandler.getAllMainGoals();
            insertGoalIntoList(mainGoals, this, position);
        } else {
            setPositionInAttribute(position);
        }
    }

    private void setPositionInAttribute(int position) {
        DA_Int attr = (DA_Int) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.POSITION.def.getAttrID());
        attr.set(position);
        attr.setDefault(false);
    }
    
    /**
     * Return the deadline of this goal.<br>
     * <br>
     * @return deadline. Null if not set.
     */
    public GregorianCalendar getDue() {
        DA_DateTime attr = (DA_DateTime) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.DUE.def.getAttrID());
        // A clone is returned so callers cannot change the stored calendar.
        GregorianCalendar temp = attr.getObj();
        if(temp != null)
            return  (GregorianCalendar) temp.clone();
        else
            return null;
    }

    /**
     * Sets the deadline of this goal.<br>
     * <br>
     * @param due deadline
     */
    public void setDue(GregorianCalendar due) {
        DA_DateTime attr = (DA_DateTime) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.DUE.def.getAttrID());
        attr.set(due);
        attr.setDefault(false);
    }
    
    /**
     * Return the completed date of this goal.<br>
     * <br>
     * @return completed date. Null if not set.
     */
    public GregorianCalendar getFinished() {
        DA_DateTime attr = (DA_DateTime) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.FINISHED.def.getAttrID());
        GregorianCalendar temp = attr.getObj();
        if(temp != null)
            return  (GregorianCalendar) temp.clone();
        else
            return null;
    }

    /**
     * Sets the completed date of this goal.<br>
     * <br>
     * @param finished completed date
     */
    public void setFinished(GregorianCalendar finished) {
        DA_DateTime attr = (DA_DateTime) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.FINISHED.def.getAttrID());
        attr.set(finished);
        attr.setDefault(false);
    }

    /**
     * Sets the weight of this goal
     * @param weight 
     */
    public void setWeight(int weight) {
        DA_Int attr = (DA_Int)attrList.get(DO_Goal_Type.E_DaishoGoalAttr.WEIGHT.def.getAttrID());
        // Unlike the other setters this leaves the default flag untouched, so a weight that has
        // been set may still count as the default.
        attr.set(weight);
    }
    
    /**
     * Returns the weight of the goal.<br>
     * <br>
     * @return the weight.
     */
    public int getWeight() {
        return ((DA_Int) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.WEIGHT.def.getAttrID())).getInt();
    }

    /**
     * Returns the weight decoded as a priority: 1 is "Low", 2 is "Medium", anything else "High".
     * 
     * @return priority.
     */
    public String getWeightDecode() {
        String priorityString = "";
        int priority = getWeight();
        if (priority == 1) {
            priorityString = "Low";
        } else if (priority == 2) {
            priorityString = "Medium";
        } else {
            priorityString = "High";
        }
        return priorityString;
    }

    
    /**
     * Get all the actions associated with this goal.<br>
     * ACTIONS (relation virtual returns a List of all the actions objects
     * associated with this goal)<br>
     */
    public List<DO_Action> getActions() {
        List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.ACTIONS.def.getAttrID())).getObjects();
        List<DO_Action> ret = new LinkedList<DO_Action>();
        for(DO_DaishoObject obj : objects){
            ret.add((DO_Action)obj);
        }
        return ret;
    }

    /**
     * Get whether this goal is a main goal or not.<br>
     * A main goal is a goal that does not have a parent goal.<br>
     */
    public boolean isMainGoal() {
        if (getSuperGoal() == null)
            return true;
        else
            return false;
    }
    
    /**
     * Get the super goal of this goal.<br>
     * SUPERGOAL (foreign key)<br>
     */
    public DO_Goal getSuperGoal() {
        return (DO_Goal) ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.SUPERGOAL.def.getAttrID())).getObj();        
    }
    
    /**
     * Returns the super goal refreshed with the DB
     */
    public DO_Goal getSuperGoal_refresh() {
    	return (DO_Goal) ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.SUPERGOAL.def.getAttrID())).getObjRefresh();
    }
    
    /**
     * Returns the context refreshed with the DB
     */
    public DO_Context getContext_refresh() {
    	return (DO_Context) ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.CONTEXT.def.getAttrID())).getObjRefresh();
    }
    
    /**
     * Sets the super goal of this goal. <br>
     * <br>
     * If a goal has a parent then it is not a main goal anymore but a subgoal of the parent,<br> 
     * and its main goal becomes the main goal of the parent.<br> 
     * If a goal has no parent then it is a main goal and its main goal is itself.<br>
     * 
     * @param  parentGoal    
     *              A Goal object that is a new parent goal for this goal.
     */
    public void setSuperGoal(DO_Goal parentGoal) {
        if (parentGoal == null) {
            setSuperGoalAttribute(null);
            // A goal without a parent is its own main goal.
            setMainGoal(getPrimaryKey());
        } else {
            setSuperGoalAttribute(parentGoal);
            // The main goal is copied from the parent once, at this point; goals below this one
            // keep their old main goal key until they are reparented themselves.
            PrimaryKey mainGoalKey = parentGoal.getMainGoalKey();
            setMainGoal(mainGoalKey);
        }        
    }
    
    private void setSuperGoalAttribute(DO_Goal goal){
        DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.SUPERGOAL.def.getAttrID());
        if (goal != null) {
            attr.set(goal.getPrimaryKey());            
        } else {
            attr.set(null);
        }        
    }
    
    
    /**
     * Get the Main goal of this goal.<br>
     */
    public DO_Goal getMainGoal() {
        return (DO_Goal) ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.MAINGOAL.def.getAttrID())).getObj();                
    }
    
    public PrimaryKey getMainGoalKey() {
        PrimaryKey key = ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.MAINGOAL.def.getAttrID())).getKey();
        // A placeholder main goal key is replaced by this goal's own key, and the key is read
        // again so the stored value is what gets returned.
        if(key.equals(getPlaceholderKey())){
            /*
             * The main goal should never point to the placeholder key. Because this key exists only in memory. However,
             * if, for some reason the main goal key points to the placeholder. Then this is treated like
             * the goal is a main goal itself and the main goal is set to its own primary key (event if wrong).
             * 
             * If the goal is a main goal it should point to itself potentially. eg key is not a placeholder but the
             * date from database. This is what is saved
             */
            setMainGoal(getPrimaryKey());
            // This recursion ends because setMainGoal has just stored a key that is not the
            // placeholder, as long as getPrimaryKey itself does not return the placeholder.
            key = getMainGoalKey();
        }
        return key;
    }
    
    /**
     * Get the super goal Key of this goal.<br>
     */
    public PrimaryKey getSuperGoalKey() {
        return ((DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.SUPERGOAL.def.getAttrID())).getKey();                
    }
    
    /**
     * Sets the Main goal of this goal. <br>     
     */
    protected void setMainGoal(PrimaryKey key) {
        DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.MAINGOAL.def.getAttrID());
        attr.set(key);
        attr.setDefault(false);
    }
    
    /**
     * Get all the subgoals associated with this goal, including indirect subgoals.<br>
     * The subgoals are collected recursively; returns null if a runtime error occurs.<br>
     */
    public List<DO_Goal> getAllSubgoals() {
    	try{
			List<DO_Goal> subGoals = getSubgoals();
			ArrayList<DO_Goal> allSubGoals = new ArrayList<DO_Goal>();
			allSubGoals.addAll(subGoals);
				
			// Depth first: the direct subgoals come first, then each one's descendants. A null
			// result from a nested call would throw here and be caught, so this whole call also
			// returns null.
			for(DO_Goal goal : subGoals)
				allSubGoals.addAll(goal.getAllSubgoals());
				
			return allSubGoals;
    	}catch(RuntimeException e){
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Get all the subgoals associated with this goal.<br>
     * SUBGOALS (relation virtual returns a List of all the subgoals objects associated with this goal)<br>
     */
    public ArrayList<DO_Goal> getSubgoals() {
        ConcreteOrder concrete = new ConcreteOrder();
        concrete.add( 
                DO_Goal_Type.getInstance().getOrderable(DO_Goal_Type.E_GoalOrderables.POSITION.def), 
                E_OrderModifier.ASC);
        List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.SUBGOALS.def.getAttrID())).getObjects(concrete);
        ArrayList<DO_Goal> ret = new ArrayList<DO_Goal>();
        for(DO_DaishoObject obj : objects){
            ret.add((DO_Goal)obj);
        }
        return ret;
    }
    
    
    /**
     * Set the details of this goal. <br>
     * <br>
     * @param  details details of this goal.
     */
    public void setDetails(String details) {
        DA_String attr = (DA_String) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.DETAILS.def.getAttrID());
        attr.set(details);
        attr.setDefault(false);
    }
    
    /**
     * Returns the details of this goal. <br>
     * <br>
     * @return the details of this goal. Null if not set.
     * 
     */
    public String getDetails() {
        return ((DA_String) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.DETAILS.def.getAttrID())).get();
    }
    
    /**
     * Set the measure of this goal. <br>
     * <br>
     * @param  measure measure of this goal.
     */
    public void setMeasure(String measure) {
        DA_String attr = (DA_String) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.MEASURE.def.getAttrID());
        attr.set(measure);
        attr.setDefault(false);
    }
    
    /**
     * Returns the measure of this goal. <br>
     * <br>
     * @return the measure of this goal. Null if not set.
     * 
     */
    public String getMeasure() {
        return ((DA_String) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.MEASURE.def.getAttrID())).get();
    }
    

    @Override
    protected void setDefaultValues() {
        ((DA_DateTime) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.FINISHED.def.getAttrID())).set(null);
        ((DA_DateTime) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.FINISHED.def.getAttrID())).setDefault(true);
        ((DA_Int) attrList.get(DO_Goal_Type.E_DaishoGoalAttr.WEIGHT.def.getAttrID())).set(2);
        attrList.get(DO_Goal_Type.E_DaishoGoalAttr.WEIGHT.def.getAttrID()).setDefault(true);
    }
    
    
    /**
     * Get the status of this goal.<br>
     * @return Status.
     */
    public String getStatus() {
        String status = "";
        if (getFinished() != null) {
            status = "COMPLETED";
        } else {
            status = "RUNNING";
        }
        return status;
    }
    
    /**
     * Get whether this goal is finished.<br>
     * @return true or false.
     */
    public boolean isFinished() {
        if (getFinished() != null) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Adds a goal as a subgoal of this goal. <br>
     * This method will add a new subgoal in the last position of the list of subgoal. 
     * This sort all the goals with the same parent at the correct position.
     * @param goal goal to add
     * @see #addSubGoal(DO_Goal, int)
     */
    public void addSubGoal(DO_Goal goal) {
        // A goal is never added as its own subgoal, since that would make getAllSubgoals and
        // findAllSuperGoals recurse forever.
        if(goal.equals(this))
            return;
            
		try {
			List<DO_Goal> goals = getSubgoals();
			// On an empty list the maximum is 1, so the first subgoal gets position 2; after that
			// each new subgoal goes one past the last position.
			int newPosition = findMaximumPositionInList(goals) + 1;
			// The parent has to be set before the position, because setPosition only writes the
			// attribute for goals that are not main goals.
			goal.setSuperGoal(this);
			goal.setPosition(newPosition);
			goalHandler.store(goal, null);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		
    }
    
    /**
     * Adds a goal as a subgoal of this goal at a specific position. <br>
     * @param goal goal to add
     * @param position Position of the new subgoal
     * @see #addSubGoal(DO_Goal)
     */
    public void addSubGoal(DO_Goal goal, int position){
        if(goal.equals(this))
            return;
        List<DO_Goal> goals = getSubgoals();
        insertGoalIntoList(goals, goal, position);
    }
        
    /**
     * Shifts every goal in the list whose position is at or after the requested one up by one,
     * then stores the new goal at that position. Example: positions 1,2,3 with a request for 2
     * leave the old goals at 1,3,4 and the new goal at 2.
     */
    private void insertGoalIntoList(List<? extends DO_DaishoObject> list, DO_Goal newGoal, int position){
        // stop DB listener notifications
        goalHandler.stopTypeListenerNotifications();
        
        boolean targetGoalFound = false;
        Iterator iterator = list.iterator();
        DO_DaishoObject object;
        DO_Goal goal;
        DO_Goal superGoal = (newGoal == this) ? null : this;
        // shift every goal at or after the requested position one place down
        while (iterator.hasNext()) {
            object = (DO_DaishoObject) iterator.next();
            if (object instanceof DO_Goal) {
                goal = (DO_Goal) object;
                // After the loop this holds the super goal of the last goal in the list, not
                // necessarily of the goal that triggered the shift; the new goal is attached to
                // it.
                superGoal = goal.getSuperGoal();
                if (!targetGoalFound && goal.getPosition() >= position) {
                    targetGoalFound = true;
                }
                if (targetGoalFound) {
                    incrementPosition(goal);
                }
            }
        }
        
        // When no goal is shifted and this goal is a sub goal, the new goal is appended at the end
        // instead, so the requested position is not used.
        if (targetGoalFound || this.isMainGoal()) {
            try {
            // Type listener notifications stay stopped during these stores, so every change shows
            // up as one bulk notification at the end.
            newGoal.setSuperGoal(superGoal);
            newGoal.setPositionInAttribute(position);
            goalHandler.store(newGoal, null);
            } catch (DaishoDB_Exception e) {
    			log.error(e.getMessage());
    			e.printStackTrace();
    		}
        } else {
            addSubGoal(newGoal);
        }
        
        // start DB listener notifications
        goalHandler.startTypeListener_andNotifyForBulkUpdate(null);
    }
    
    private void incrementPosition(DO_Goal goal) {
    	try{
			int newPosition = goal.getPosition() + 1;
			goal.setPositionInAttribute(newPosition);
			goalHandler.store(goal, null);
    	} catch (DaishoDB_Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the position of the last goal of a List of Goals, or 1 if there is none.
     * @param goalList List of Goals
     * @return Maximum position
     */
    public static int findMaximumPositionInList(List<? extends DO_DaishoObject> goalList) {
        if (!goalList.isEmpty()) {
            int sizeOfList = goalList.size();
            // Assumes the list is sorted by position; for a list in any other order this gives the
            // position of the last element, not the maximum.
            DO_DaishoObject object = (DO_DaishoObject) goalList.get(sizeOfList - 1);
            if (object instanceof DO_Goal) {
                DO_Goal g = (DO_Goal) object;
                return g.getPosition();
            }
        } else {
            return 1;
        }
        return 1;
    }
    
    /**
     * Return all the parent up the hierarchy of this goal.<br>
     * @param goal goal to get all the parent
     * @return all the parents.
     */
    public List<DO_Goal> getAllSuperGoals(DO_Goal goal) {
        List<DO_Goal> superGoals = new ArrayList<DO_Goal>();
        findAllSuperGoals(goal, superGoals);
        return superGoals;
    }
    
    private void findAllSuperGoals(DO_Goal goal, List<DO_Goal> goals) {
        // Each step down adds the next super goal, so the list runs from the nearest parent up to
        // the main goal; the given goal itself is not included.
        if (goal.getSuperGoal() != null) {
            goals.add(goal.getSuperGoal());
            findAllSuperGoals(goal.getSuperGoal(), goals);
        }
    }
        
    /**
     * Inner class for sorting the goals according to their position.
     */
    public class PositionComparator implements Comparator<DO_Goal> {
        public int compare (DO_Goal goal1, DO_Goal goal2) {
            // Sorts by position ascending.
            Integer i1 = new Integer(goal1.getPosition());
            Integer i2 = new Integer(goal2.getPosition());
	    return i1.compareTo(i2);
        }
    } 
}

/*
 * Reads and numbers goals held as a tree, where a goal may have a super goal and carries a main
 * goal key and a position. On a thread's first getInstance call, the handler loads the main goals
 * ordered by position. If the first of them has no position yet, it numbers the whole tree.
 * getAllSubGoals and getAllMainGoals return goals sorted by position, or null after a database
 * error.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FunctionalFilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_Goal_Handler extends DH_DaishoObjectHandler{

	
	/**
	 * Sorts goals by ascending position; if either object is not a goal, the pair counts as equal.
	 */
	public class PositionComparator implements Comparator<DO_DaishoObject> {

		/**{@inheritDoc}
		 */
		@Override
		public int compare(DO_DaishoObject g1, DO_DaishoObject g2) {

			if(g1 instanceof DO_Goal && g2 instanceof DO_Goal){
				DO_Goal goal1 = (DO_Goal)g1;
				DO_Goal goal2 = (DO_Goal)g2;

				Integer i1 = new Integer(goal1.getPosition());
				Integer i2 = new Integer(goal2.getPosition());

				return i1.compareTo(i2);
			}
			else return 0;
		}

	}

	private final DO_Goal_Type objType = DO_Goal_Type.getInstance();

	private DH_Goal_Handler(){

	}

	/**
	 * Numbers goals 1, 2, 3 in list order and stores each; each subgoal list restarts at 1.
	 */
	private void numberGoals(List<? extends DO_DaishoObject> goalList){
		int position = 1;
		try{

			// Example: three main goals, the second with two subgoals, get positions 1, 2 and 3,
			// and the subgoals get 1 and 2. Each goal is stored right after its position is set
			// and before its subgoals are numbered.
			for(DO_DaishoObject object: goalList){
				if(object instanceof DO_Goal){
					DO_Goal g = (DO_Goal)object;
					if(g.getSubgoals().isEmpty()){
						g.setPosition(position++);
						store(g,null);
					}
					else{
						g.setPosition(position++);
						store(g,null);
						numberGoals(g.getSubgoals());
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}




	private static ConcurrentHashMap<Long, DH_Goal_Handler> instanceMap = new ConcurrentHashMap<Long, DH_Goal_Handler>();

	public static DH_Goal_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_Goal_Handler instance =instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Goal_Handler();
			instanceMap.put(threadID, instance);
			List<DO_DaishoObject> mainGoalList= instance.getAllMainGoals(); 
			// Only the first main goal is checked: a position of zero or less marks the tree as
			// never numbered, which triggers a full renumbering.
			if(!mainGoalList.isEmpty()){
				DO_Goal goal = (DO_Goal)mainGoalList.get(0);
				if(goal.getPosition() <= 0){	
					instance.numberGoals(mainGoalList); 
				}
			}
		}
		return instance;
	}


	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}


	public List<DO_DaishoObject> getAllSubGoals(DO_Goal goal){
		// The tree is looked up by the main goal's key: the goal's own key when it is a main goal,
		// otherwise its stored main goal key.
		PrimaryKey key = null;
		if(goal.isMainGoal()){
			key = goal.getPrimaryKey();
		}
		else{
			key = goal.getMainGoalKey();
		}
		DA_ForeignKeyType maingoalType = (DA_ForeignKeyType) goal.getObjectType().getAttrType(DO_Goal_Type.E_DaishoGoalAttr.MAINGOAL.def.getAttrID());
		BLeafFilter filterMainGoal = new BLeafFilter(maingoalType,E_FilterOp.EQ,key);

		DA_KeyType primKeyType = (DA_KeyType) goal.getObjectType().getAttrType(DO_DaishoObjectType.E_DaishoObjectAttr.PRIMARY_KEY.def.getAttrID());
		BLeafFilter filterPrimaryKey = new BLeafFilter(primKeyType,E_FilterOp.EQ,key);

		// The OR makes the result hold the main goal itself as well as every goal that points to
		// it as its main goal.
		FilterExpr filter = new FilterComposition(filterMainGoal, E_LogOp.OR, filterPrimaryKey); 

		ConcreteOrder concrete = new ConcreteOrder();
		concrete.add(DO_Goal_Type.getInstance().getOrderable(DO_Goal_Type.E_GoalOrderables.POSITION.def), E_OrderModifier.ASC);

		try {
			return getAll(DO_Goal_Type.getInstance(), filter, concrete);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public List<DO_DaishoObject> getAllMainGoals(){
		try{

			DA_DaishoAttrType superGoal = DO_Goal_Type.getInstance().getAttrType(DO_Goal_Type.E_DaishoGoalAttr.SUPERGOAL.def.getAttrID());
			List<String> columns = superGoal.getSQL_ColumNames();
			// The super goal reference spans two columns; a goal counts as a main goal only when
			// both are null, and the attribute must map to at least two columns.
			String filterString = columns.get(0) + " is null and " + columns.get(1) + " is null";
			FunctionalFilterExpr superGoalFilter = new FunctionalFilterExpr(filterString);

			ConcreteOrder concrete = new ConcreteOrder();
			concrete.add(DO_Goal_Type.getInstance().getOrderable(DO_Goal_Type.E_GoalOrderables.POSITION.def), E_OrderModifier.ASC);

			return getAll(DO_Goal_Type.getInstance(), superGoalFilter,concrete);
		}
		catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		return null;
	}


}

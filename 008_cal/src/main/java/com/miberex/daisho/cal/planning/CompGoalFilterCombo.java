/*
 * Turns the goal filter combo's choice, together with the goal list view's current selection and
 * contents, into a list of filter expressions on a goal-referencing attribute. getFilter finds the
 * view through the active workbench page and then picks a branch. If the list is empty and no goal
 * is selected, only the placeholder filter is returned. If a goal is selected,
 * handleWithSelectedGoal builds the list, and otherwise handleWithoutSelectedGoal does. Both
 * helpers read the combo index and use the attribute type that getFilter stores in goalAttrType,
 * so they depend on getFilter having set it.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.cal.goals.GoalList_View;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.gui_core.E_View;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CompGoalFilterCombo extends Composite {
	private Combo combo;
	/**
	 * Set on each getFilter call and read by the private helpers when they build leaf filters.
	 */
	private DA_DaishoAttrType goalAttrType;
	private static Logger log = Logger.getLogger(CompGoalFilterCombo.class);

	public static final String ID =
		"com.miberex.daisho.cal.goals.CompGoalFilterCombo";

	public CompGoalFilterCombo(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		Label lblGoalFilter = new Label(this, SWT.CENTER);
		GridData gd_lblGoalFilter= new GridData(SWT.CENTER,SWT.CENTER,false,false);
		lblGoalFilter.setLayoutData(gd_lblGoalFilter);
		lblGoalFilter.setText(Messages.getString("CompGoalFilterCombo.0"));

		combo = new Combo(this, SWT.READ_ONLY); 
		// The order of these items fixes the selection indexes 0 to 3 that the two helpers switch
		// on.
		combo.setItems(new String[] { Messages.getString("CompGoalFilterCombo.4"),  //$NON-NLS-1$
				Messages.getString("CompGoalFilterCombo.1"),  //$NON-NLS-1$
				Messages.getString("CompGoalFilterCombo.2"),  //$NON-NLS-1$
				Messages.getString("CompGoalFilterCombo.3")}); //$NON-NLS-1$
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Index 0 starts out selected, and both helpers map it to an empty filter list.
		combo.select(0);
	}


	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	
	/**
	 *  build a list of filters based on combo selection and the goal list view.
	 * @param daishoAttrType attribute type referencing the goal
	 * @return list of filters, or null if the goal list view could not be accessed
	 */
	public List<FilterExpr> getFilter(DA_DaishoAttrType daishoAttrType) {
		goalAttrType = daishoAttrType;
		//Look up the goal list view to read its selection and content
		DO_Goal selectedGoal = null;
		List<FilterExpr> filters = null;
		GoalList_View goalListView = null;
		List<DO_Goal> goalsInListView = null;

		// Any exception while reaching the workbench or the view makes getFilter return null. When
		// there is no active page, all three values stay null and the method also returns null.
		try {
			IWorkbench workbench = PlatformUI.getWorkbench ();
			IWorkbenchPage workbenchPage = workbench.getActiveWorkbenchWindow ().getActivePage ();
			if (workbenchPage != null) {
				goalListView = (GoalList_View) workbenchPage.findView (E_View.GOAL_TREE.getViewId()); 
				selectedGoal = goalListView.getSelectedGoal();
				goalsInListView = goalListView.getGoalsInList();
			}
		} catch (Exception e) {
			return null;
		}

		// An empty goal list with no selection gives a single filter matching the placeholder key,
		// whatever the combo shows.
		if (selectedGoal == null && goalsInListView != null && goalsInListView.isEmpty()){
			filters = new ArrayList<FilterExpr>(1);

			BLeafFilter noGoalFilter = 
					new BLeafFilter(goalAttrType, E_FilterOp.EQ,DO_DaishoObject.getPlaceholderKey());
			filters.add(noGoalFilter);
		} else if (selectedGoal != null)
			filters = handleWithSelectedGoal(selectedGoal);
		else if (goalListView != null) 
			filters = handleWithoutSelectedGoal(goalsInListView);

		return filters;
	}


	/**
	 * Index 0, and any index not listed, gives an empty list. Index 1 ORs all goals in the list,
	 * index 2 falls through to index 3, and both of those add only the placeholder-key filter.
	 */
	private List<FilterExpr> handleWithoutSelectedGoal(List<DO_Goal> goalsInListView) {
		List<FilterExpr> filters = null;
		List<DO_Goal> goals = goalsInListView;
		int goalSize = goals.size();
		filters = new ArrayList<FilterExpr>(goalSize + 1);

		switch (combo.getSelectionIndex()) {
		default:
			filters = new ArrayList<FilterExpr>();
			break;
		case 1 : //All goals in the list
			FilterExpr filter;
			try {
				filter = null;
				// Each step adds the OR chain built so far. For goals A, B and C the list becomes
				// A, then A OR B, then (A OR B) OR C, so the last entry covers every goal.
				for (int i = 0; i < goals.size(); i++){
					BLeafFilter goalFilter = 
							new BLeafFilter(goalAttrType, E_FilterOp.EQ,goals.get(i).getPrimaryKey());
					if (filter != null){
						filter = new FilterComposition(filter, E_LogOp.OR, goalFilter);
						filters.add(filter);
					} else {
						filter = goalFilter;
						filters.add(filter);
					}
				}
			} catch (Exception e) {
				log.error(e + "");
			}
			break;
		case 2 :

		case 3 : //Match objects without a goal
			BLeafFilter noGoalFilter = 
					new BLeafFilter(goalAttrType, E_FilterOp.EQ,DO_DaishoObject.getPlaceholderKey());
			filters.add(noGoalFilter);
			break;
		}
		return filters;
	}



	/**
	 * Reads the sub-goals of the selected goal from DH_Goal_Handler, trims them into
	 * goalsFinalTrim for index 3, and then builds filters the same cumulative way as
	 * handleWithoutSelectedGoal.
	 */
	private List<FilterExpr> handleWithSelectedGoal(DO_Goal selectedGoal) {
		DH_Goal_Handler goalHandler = DH_Goal_Handler.getInstance();
		FilterExpr filter = null;

		List<DO_DaishoObject> goals = goalHandler.getAllSubGoals(selectedGoal);
		int goalSize = goals.size();
		ArrayList<FilterExpr> filters = new ArrayList<FilterExpr>(goalSize + 1);

		//Position of the selected goal in the list
		int k = 0;
		for (int j = 0; j < goalSize; j++){
			// k ends at the last position where the selected goal occurs, and it stays 0 if the
			// goal is not found.
			if (goals.get(j).equals(selectedGoal)) k = j;
		}
		List<DO_Goal> goalsUpperTrim = new ArrayList<DO_Goal>(goalSize-k);
		for (int index=k; index<goalSize; index++){
			goalsUpperTrim.add((DO_Goal) goals.get(index));
		}
		List<DO_Goal> goalsFinalTrim = new ArrayList<DO_Goal>(goalsUpperTrim.size());
		// The first element after the trim is always kept, so the sub-goal list must not be empty.
		goalsFinalTrim.add(goalsUpperTrim.get(0));
		for (int i = 0; i < goalsUpperTrim.size()-1 ; i++){
			for (int j = i + 1 ; j < goalsUpperTrim.size(); j++){
				//keep goals whose super goal appears earlier in the list
				if (goalsUpperTrim.get(i).getPrimaryKey().equals(goalsUpperTrim.get(j).getSuperGoalKey())){
					goalsFinalTrim.add(goalsUpperTrim.get(j));
				}
			}
		}


		FilterExpr goalFilter = null;
		switch (combo.getSelectionIndex()){
		default: //No goal filter
			filters = new ArrayList<FilterExpr>();
			break;
		case  1: //Show all goals
			try {
				filter = null;
				// Index 1 uses the full sub-goal list, while index 3 below uses only the trimmed
				// goalsFinalTrim.
				for (int i = 0; i < goals.size(); i++){
					goalFilter = new BLeafFilter(goalAttrType,
							E_FilterOp.EQ, goals.get(i).getPrimaryKey());
					if (filter != null){
						filter = new FilterComposition(filter, E_LogOp.OR, goalFilter);
						filters.add(filter);
					} else {
						filter = goalFilter;
						filters.add(filter);
					}
				}
			} catch (Exception e) {
				log.error("Failed to get all goals: " + e);
			}
			break;
		case  2: //Show selected goal only
			goalFilter = new BLeafFilter(goalAttrType, E_FilterOp.EQ, selectedGoal.getPrimaryKey()); 
			// Only one entry is added here: an AND composition around the selected goal's leaf
			// filter.
			filter = new FilterComposition(filter, E_LogOp.AND, goalFilter);
			filters.add(filter);
			break;
		case  3: //Show selected goal and sub goals
			try {
				filter = null;
				for (int i = 0; i < goalsFinalTrim.size(); i++){
					goalFilter = 
							new BLeafFilter(goalAttrType, E_FilterOp.EQ,goalsFinalTrim.get(i).getPrimaryKey());
					if (filter != null){
						filter = new FilterComposition(filter, E_LogOp.OR, goalFilter);
						filters.add(filter);
					} else {
						filter = goalFilter;
						filters.add(filter);
					}
				}
				break;
			} catch (Exception e) { log.error(e + ""); }
		}
		return filters;
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}


	public void removeSelectionListener(SelectionListener listener) {
		combo.removeSelectionListener(listener);
	}
}

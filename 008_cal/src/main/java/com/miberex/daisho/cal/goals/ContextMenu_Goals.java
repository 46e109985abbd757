/*
 * Builds the right-click menu of the goals tree from actions passed in by the tree: add goal, add
 * subgoal, edit, a context submenu, delete, an assign submenu for meeting, task and call, and a
 * convert-to-task item. Before each showing, a menu listener adapts it to the selected goal: the
 * context submenu only for main goals, the convert item only for goals without subgoals. The class
 * registers with ContextSubMenu, which calls getNewSelectionAdapter for each context entry. The
 * resulting ContextItemListener applies that context to selected top goals and all their
 * descendants, storing each one. The registration is removed again in finalize.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.actions.DeleteFromGUI;
import com.miberex.daisho.cal.timeslots.ContextSubMenu;
import com.miberex.daisho.cal.timeslots.IContextSubMenu;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ContextMenu_Goals implements IContextSubMenu{

	/**
	 * Supplies the context submenu and calls back into this class for each entry's listener.
	 */
	private final ContextSubMenu menuHandler = new ContextSubMenu();
	private Menu goalsMenu;
	private CompGoalsTree compGoals;
	private MenuManager assignMenu;
	private MenuManager contextMenu;
	private final ActionContributionItem convertToAction;
	
	public ContextMenu_Goals(final CompGoalsTree parent,final Action addGoalAction, final Action addSubgoalAction, final Action addMeetingAction, final Action addTaskAction, final Action addCallAction, final Action editGoalAction, final Action deleteGoalAction, final Action newTaskAction) {
		// Wrapped in a contribution item so its visibility can be switched per selection.
		convertToAction = new ActionContributionItem(newTaskAction); 
		this.menuHandler.addContextSubMenuListener(this);
		compGoals = parent;
		assignMenu = new MenuManager(Messages.getString("ContextMenu_Goals.1")); //$NON-NLS-1$
		assignMenu.add(addMeetingAction);
		assignMenu.add(addTaskAction);
		assignMenu.add(addCallAction);
		assignMenu.setVisible(true);
		contextMenu = new MenuManager();
		contextMenu.add(addGoalAction);
		contextMenu.add(addSubgoalAction);
		contextMenu.add(editGoalAction);
		// Its ID is matched in menuAboutToShow to hide the submenu for non-main goals.
		contextMenu.add(menuHandler.getNewContextMenu(contextMenu, this));
		contextMenu.add(new Separator());
		contextMenu.add(deleteGoalAction);
		contextMenu.add(new Separator());
		contextMenu.add(assignMenu);
		contextMenu.add(convertToAction);
		contextMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {				
				// With nothing selected, the items keep the visibility they had at the last
				// showing.
				DO_Goal tmp = compGoals.getSelectedGoal();
				if(tmp!=null) {
					boolean show = tmp.isMainGoal();
					for(IContributionItem item : manager.getItems()) {
						if(item.getId()!=null && item.getId().equals("ContextSubMenuHandler.submenuID")) { //$NON-NLS-1$
							item.setVisible(show);
						}
					}				
					if(tmp.getSubgoals().isEmpty()) {
						convertToAction.setVisible(true);
					} else { 
						convertToAction.setVisible(false);
					}
					// The forced update makes the menu rebuild, so the visibility changes take
					// effect in this showing.
					manager.update(true);
				}
				return;				
			}			
		});
	}
	
	public MenuManager getMenu() {
		return contextMenu;
	}
	
	public void createDel() {
		// The delete push item is appended straight to the created SWT menu, outside the manager's
		// contribution items; selecting it runs DeleteFromGUI.
		goalsMenu = contextMenu.createContextMenu(compGoals);
		MenuItem mItemDelete = new MenuItem(goalsMenu, SWT.PUSH);
		mItemDelete.setText(Messages.getString("ContextMenu_Goals.0")); //$NON-NLS-1$
		mItemDelete.setImage(ResourceManager.getPluginImage(Daisho_Calendar.getDefault(),"images/cross.png")); //$NON-NLS-1$
		
		mItemDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new DeleteFromGUI().run();
			}
		});
	}

	@Override
	public SelectionAdapter getNewSelectionAdapter(final int index, final DO_Context context) {
		// Each context entry gets its own listener bound to the tree and to that context.
		return new ContextItemListener(this.compGoals, context);
	}
	
	/**
	 * Menu Listener adapter for some menu items.
	 * 
	 * This one sets the selected items or items context (and all subcontexts) to the context clicked.
	 * 
	 */
	class ContextItemListener extends SelectionAdapter {
		
		private DO_Context context;
		private CompGoalsTree goalTree;

		public ContextItemListener(CompGoalsTree goalTree, DO_Context context){
			this.goalTree = goalTree;
			this.context = context;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			// Only DO_Goal elements with no super goal are changed; other selected goals and
			// non-goal objects are left alone.
			List<Object> selectedList = goalTree.getSelectedObjectList();
			// are there items selected?
			if (!selectedList.isEmpty()) {
				// only selected goals are processed
				// only topgoals can get a context!
				for (int i = 0; i < selectedList.size(); i++) {
					if (selectedList.get(i) instanceof DO_Goal) {
						DO_Goal goal = (DO_Goal) selectedList.get(i);
						if(goal.getSuperGoal() == null) {
							goal.setContext(this.context);
							List<DO_Goal> goalList = goal.getSubgoals();
							try {
								// The top goal is stored before its subgoals; a failed store is
								// printed and the descent still goes on with the context already
								// set in memory.
								DH_Goal_Handler.getInstance().store(goal, null);
							} catch (DaishoDB_Exception e1) {
								e1.printStackTrace();
							}
							setContextOfAllGoalsInlist(goalList);
						}
					}
				}
			}
		}
		
		/**
		 * Sets every goal in the list to the selected context
		 * @param goalList
		 */
		private void setContextOfAllGoalsInlist(List<DO_Goal> goalList){
			// The walk is depth-first, each goal stored before its own subgoals. The try wraps the
			// whole loop, so a failed store ends this level: if B fails in the list B, C, then C
			// is skipped, while the calling level continues.
			try {
				for (DO_Goal goal : goalList) {
					if(goal != null){
						// Both branches set and store the goal; only a goal with subgoals recurses
						// further.
						if(goal.getSubgoals().isEmpty()){
							goal.setContext(this.context);
							DH_Goal_Handler.getInstance().store(goal, null);
						} else {
							//the goal has subgoals, and after saving them to the database they all have the newly set context
							goal.setContext(this.context);
							DH_Goal_Handler.getInstance().store(goal, null);
							setContextOfAllGoalsInlist(goal.getSubgoals());
						}
					}
				}
			} catch (DaishoDB_Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public MenuManager getContextMenu() {
		return contextMenu;
	}
	@Override
	protected void finalize() throws Throwable {
		// Removes this menu from the handler's listeners once the object is collected.
		this.menuHandler.removeContextSubMenuListener(this);
		super.finalize();
	}
}

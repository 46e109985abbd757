/*
 * Builds the goal view: a goal tree above a bar holding a context filter and a checkbox filter for
 * unfinished goals, plus the actions used by its context menu and by callers. The part receives a
 * saved memento in init, which createLockablePartControl later hands to the tree, and saveState
 * writes the tree's state back. The tree's viewer is published to the shared selection service
 * under Id.PROJECT, and the new-task action reads the selection back from there. Listener and
 * provider registrations made while building the controls are undone in dispose before the tree is
 * disposed.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.core.attributes.DA_DateTimeType;
import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.business.obj.DO_Goal_Type;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.filters.DF_CheckboxFilter;
import com.miberex.daisho.gui_core.filters.DF_ContextFilter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.help.ProjectTreeHelpAction;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Goal list view.
 *
 * @see AbstractLockableViewPart
 */
public class GoalList_View extends AbstractLockableViewPart {

	private Action deleteGoalAction;
	/**
	 * Same label and icon as the delete action but runs deleteAfterConverting; it is handed out
	 * only through getDNDDeleteGoalAction and is not put in the context menu.
	 */
	private Action deleteGoalActionDND;
	private Action editGoalAction;
	private Action addSubgoalAction;
	private Action addGoalAction;
	private Action moveGoalUpAction;
	private Action moveGoalDownAction;
	private Action newTaskAction;
	private Action addMeetingAction;
	private Action addTaskAction;
	private Action addCallAction;
	
	/**
	 * Saved state received in init; Eclipse passes null when there is no saved state, and it is
	 * read only once the controls are built.
	 */
	private IMemento memento;
	
	private Action helpAction;
	
	private CompGoalsTree goalTreeComposite;
	/**
	 * Whether the context filter's active-context button was on at the previous filter event;
	 * false until the first event arrives.
	 */
	private boolean lastUseActiveContext;
	/**
	 * Kept so dispose can unregister the filter from the page's context-view selection events;
	 * null once dispose has run.
	 */
	private DF_ContextFilter contextFilter;
	
	/**
	 * Creates part control. 
	 * @param parent container to initialize controls in.
	 */
	public void createLockablePartControl(Composite parent) {
		// Zero margins and spacing so the tree, separator and filter bar sit flush against each
		// other and against the view's edges.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0; // Remove vertical spacing
		parent.setLayout(layout);
		
		goalTreeComposite = new CompGoalsTree(parent, SWT.NONE);
		goalTreeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Restores the tree from the memento stored by init, so init must have run before this
		// method.
		goalTreeComposite.restoreState(memento);
		
		final Label hr = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Two-column bar: the context filter goes in the first column, the completed-goal checkbox
		// in the second.
		Composite cpntainer = new Composite(parent, SWT.NONE);
		cpntainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 2;
		cpntainer.setLayout(containerLayout);
		final DF_ContextFilter contextFilter = new DF_ContextFilter(cpntainer, SWT.NONE, DO_Goal_Type
				.getInstance().getAttrType(
						DO_Goal_Type.E_DaishoGoalAttr.CONTEXT.def.getAttrID()), 
						Messages.getString("GoalList_View.0")); //$NON-NLS-1$
		contextFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		contextFilter.addFilterChangedListener(new IFilterChangedListener(){

			public void filterChanged(FilterChangedEvent event) {
				// Events reach the tree while the active-context button is on, and one more is
				// forwarded at the moment it is switched off, so the tree also sees the
				// switch-off; later events with the button off are ignored. Example: button states
				// on, on, off, off forward the first three events only.
				if (lastUseActiveContext && !contextFilter.useActiveContextButton()){
					goalTreeComposite.doFilterChangeEvent(event);
				}else{
					if (contextFilter.useActiveContextButton()){
						goalTreeComposite.doFilterChangeEvent(event);
					}
				}
				// Recorded after the check so the next event can detect an on-to-off switch.
				lastUseActiveContext = contextFilter.useActiveContextButton();
			}
		});
		
		DA_DateTimeType type = (DA_DateTimeType) DO_Goal_Type.getInstance().getAttrType(DO_Goal_Type.E_DaishoGoalAttr.FINISHED.def.getAttrID());
		// Matches goals whose finished date column is null, that is goals without a finish date.
		FilterExpr filter = new BasicFilter(type.getDateTimeSQL_name()
				+ " is null"); //$NON-NLS-1$
		final DF_CheckboxFilter completedGoalFilter = new DF_CheckboxFilter(cpntainer, SWT.NONE, Messages.getString("GoalList_View.1"), filter, true); //$NON-NLS-1$
		completedGoalFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The tree listens to this checkbox directly, without the active-context gating applied to
		// the context filter.
		completedGoalFilter.addFilterChangedListener(goalTreeComposite);

		getSite().getPage().addSelectionListener(E_View.CONTEXT_VIEW.getViewId(), contextFilter);
		this.contextFilter = contextFilter;
		// Seeds the filter with the context view's current selection so it starts in step instead
		// of waiting for the next selection change.
		contextFilter.selectionChanged(null, getSite().getPage().getSelection(E_View.CONTEXT_VIEW.getViewId()));
		
		
		
		// Publishes the tree's selection as Id.PROJECT; newTaskAction reads it from here, and
		// dispose removes the registration.
		SelectionService.getInstance().addSelectionProvider(Id.PROJECT, goalTreeComposite.getViewer());
		
		// The actions must exist before initializeMenu, which passes them into the context menu.
		createActions();
		initializeMenu();
	}
	
	public void dispose(){
		// Skips unregistering when the filter field was never set.
		if (contextFilter != null){
			getSite().getPage().removeSelectionListener(E_View.CONTEXT_VIEW.getViewId(), contextFilter);
			contextFilter = null;
		}
		// Registrations are removed before the tree is disposed, while its viewer is still
		// reachable.
		SelectionService.getInstance().removeSelectionProvider(Id.PROJECT, goalTreeComposite.getViewer());
		goalTreeComposite.dispose();
		goalTreeComposite = null;
		super.dispose();
	}
	
	private void createActions() {
		
		helpAction = new ProjectTreeHelpAction();
		
		// The move actions get an icon and tooltip but no text; they are handed out only through
		// getMoveUpAction and getMoveDownAction.
		moveGoalUpAction = new Action() {
			public void run() {
				goalTreeComposite.moveGoal(CompGoalsTree.Direction.UP);
			}
		};
		moveGoalUpAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
		Daisho_Calendar.getDefault(), "images/up.png")); //$NON-NLS-1$
		moveGoalUpAction.setToolTipText(Messages.getString("CompGoalsTree.27")); //$NON-NLS-1$

		moveGoalDownAction = new Action() {
			public void run() {
				goalTreeComposite.moveGoal(CompGoalsTree.Direction.DOWN);
			}
		};
		moveGoalDownAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
		Daisho_Calendar.getDefault(), "images/down.png")); //$NON-NLS-1$
		moveGoalDownAction.setToolTipText(Messages.getString("CompGoalsTree.28")); //$NON-NLS-1$

		
		addGoalAction = new Action() {
			public void run() {
				goalTreeComposite.addGoal();
			}
		};
		addGoalAction.setText(Messages.getString("CompGoalsTree.13")); //$NON-NLS-1$
		addGoalAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "images/project.png")); //$NON-NLS-1$
		addGoalAction.setToolTipText(Messages.getString("CompGoalsTree.15")); //$NON-NLS-1$
		
		addSubgoalAction = new Action(Messages.getString("CompGoalsTree.16")) { //$NON-NLS-1$
			public void run() {
				goalTreeComposite.addSubgoal();
			}
		};
		addSubgoalAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "images/milestone.png")); //$NON-NLS-1$
		addSubgoalAction.setToolTipText(Messages.getString("CompGoalsTree.18")); //$NON-NLS-1$
		
		editGoalAction = new Action(Messages.getString("CompGoalsTree.19")) { //$NON-NLS-1$
			public void run() {
				goalTreeComposite.editGoal();
			}
		};
		editGoalAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "images/edit-2.png")); //$NON-NLS-1$
		editGoalAction.setToolTipText(Messages.getString("CompGoalsTree.21")); //$NON-NLS-1$
		
		deleteGoalAction = new Action(Messages.getString("CompGoalsTree.22")) { //$NON-NLS-1$
			public void run() {
				goalTreeComposite.deleteGoal();
			}
		};
		deleteGoalAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "images/cross.png")); //$NON-NLS-1$
		deleteGoalAction.setToolTipText(Messages.getString("CompGoalsTree.24")); //$NON-NLS-1$
		
		deleteGoalActionDND = new Action(Messages.getString("CompGoalsTree.22")) { //$NON-NLS-1$
			public void run() {
				goalTreeComposite.deleteAfterConverting();
			}
		};
		deleteGoalActionDND.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
				Daisho_Calendar.getDefault(), "images/cross.png")); //$NON-NLS-1$
		deleteGoalActionDND.setToolTipText(Messages.getString("CompGoalsTree.24")); //$NON-NLS-1$
		
		// Converts a leaf goal into a to-do: when the first selected element is a goal, a to-do
		// dialog opens prefilled with the goal, its context and its description, and the goal is
		// removed through deleteAfterConverting only if the dialog ends with OK; cancelling leaves
		// the goal in place.
		newTaskAction = new Action(Messages.getString("GoalList_View.3")) {
			public void run() {
				StructuredSelection selection = (StructuredSelection) SelectionService.getInstance().getSelection(Id.PROJECT);
				Object obj = selection.getFirstElement();
				if (obj instanceof DO_Goal){
					DO_Goal goal = (DO_Goal) obj;
						// Goals with subgoals are left alone, so only leaf goals can be converted.
						if (goal.getSubgoals().isEmpty()){
							Dialog_CalItem_Edit dialog = 
							new Dialog_CalItem_Edit(getShell(), 
									E_Action_Entry_Type.TODO, false, goal
									.getContext());
							dialog.setGoal(goal);
							//copy description to dialog
							dialog.setDescription(goal.getDesc());
							int res = dialog.open();
							if (res == Window.OK){
								goalTreeComposite.deleteAfterConverting();
							}
						}
				}
			}
		};
		newTaskAction.setToolTipText(Messages.getString("GoalList_View.4"));
		
		// The meeting, task and call actions differ only in entry type: each opens a dialog for
		// the tree's selected goal, prefilled with its context and description, and keeps the goal
		// whatever the dialog returns.
		addMeetingAction = new Action(Messages.getString("GoalList_View.5")) {
			public void run() {
				DO_Goal goal = goalTreeComposite.getSelectedGoal();
				Dialog_CalItem_Edit dialog = 
					new Dialog_CalItem_Edit(getShell(), 
							E_Action_Entry_Type.MEETING, false, goal
							.getContext());
				dialog.setGoal(goal);
				//copy description to dialog
				dialog.setDescription(goal.getDesc());
				dialog.open();
			}
		};
		
		addTaskAction = new Action(Messages.getString("GoalList_View.6")) {
			public void run() {
				DO_Goal goal = goalTreeComposite.getSelectedGoal();
				Dialog_CalItem_Edit dialog = 
					new Dialog_CalItem_Edit(getShell(), 
							E_Action_Entry_Type.TODO, false, goal
							.getContext());
				dialog.setGoal(goal);
				//copy description to dialog
				dialog.setDescription(goal.getDesc());
				dialog.open();
			}
		};
		
		addCallAction = new Action(Messages.getString("GoalList_View.7")) {
			public void run() {
				DO_Goal goal = goalTreeComposite.getSelectedGoal();
				Dialog_CalItem_Edit dialog = 
					new Dialog_CalItem_Edit(getShell(), 
							E_Action_Entry_Type.CALL, false, goal
							.getContext());
				dialog.setGoal(goal);
				//copy description to dialog
				dialog.setDescription(goal.getDesc());
				dialog.open();
			}
		};
		
		
	}
	
	/**
	 * The site's shell is the parent of the dialogs the actions open.
	 */
	private Shell getShell(){
		return getSite().getShell();
	}
	
	private void initializeMenu() {

		// Only the actions listed here appear in the context menu; the move, help and
		// drag-and-drop delete actions are reached through the getters.
		ContextMenu_Goals menu = new ContextMenu_Goals(
				goalTreeComposite, addGoalAction, addSubgoalAction, addMeetingAction, addTaskAction, addCallAction, editGoalAction, deleteGoalAction,
				newTaskAction);
		MenuManager menuManager = menu.getMenu();
		goalTreeComposite.setContextMenu(menuManager);
		
	}
	
	public Action getDeleteGoalAction() {
		return deleteGoalAction;
	}
	
	public Action getDNDDeleteGoalAction() {
		return deleteGoalActionDND;
	}

	public Action getEditGoalAction() {
		return editGoalAction;
	}

	public Action getAddSubgoalAction() {
		return addSubgoalAction;
	}

	public Action getAddGoalAction() {
		return addGoalAction;
	}
	
	/**
	 * @return Currently selected goal.
	 */
	public DO_Goal getSelectedGoal(){
		// Returns null before the controls are built and after dispose, when the tree field is
		// null.
		if (goalTreeComposite != null){
			return goalTreeComposite.getSelectedGoal();
		}
		
		return null;
	}
	
	public List<DO_Goal> getGoalsInList(){
		return goalTreeComposite.getGoalsInList();
	}

	/**
	 * Runs before createLockablePartControl, so the memento is ready for the tree's restoreState.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;

	}
	
	@Override
	public void saveState(IMemento memento) {
		// All persisted state comes from the tree; the view adds none of its own.
		goalTreeComposite.saveState(memento);
	}

	public Action getMoveUpAction() {
		return moveGoalUpAction;
	}
	
	public Action getMoveDownAction() {
		return moveGoalDownAction;
	}
	
	public Action getHelpAction(){
		return helpAction;
	}

	protected HelpContext getHelpContext() {
		return HelpContext.PROJECT_TREE;
	}

}

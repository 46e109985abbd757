/*
 * Shows the action table limited to the actions of the goal currently selected under Id.PROJECT in
 * the shared SelectionService. createPartControl builds the parent's table, then edit and delete
 * actions over the table's own selection, and a context menu that sees both the table and the
 * project selection. It then registers as a project-selection listener and applies the current
 * selection once. Each later change, and each time the part becomes visible, turns a selected goal
 * into an equality filter on the action's GOAL attribute and passes it to the table viewer.
 * dispose removes the listener again.
 */
package com.miberex.daisho.cal.goals.table;

import com.miberex.daisho.cal.table.ActionTableMenuManager;
import com.miberex.daisho.cal.table.CalendarListView;
import com.miberex.daisho.cal.table.DeleteActionsFromTable;
import com.miberex.daisho.cal.table.EditAction;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.help.HelpContext;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Action list limited to the goal selected in the goal tree (Id.PROJECT).
 */
public class GoalActionListView extends CalendarListView implements ISelectionChangedListener {

	public static final String ID = E_View.GOAL_ACTIONS.getViewId();

	/**
	 * One service instance is shared by all views; the listener added in createPartControl must be
	 * removed in dispose, or the service keeps calling a disposed view.
	 */
	private static final SelectionService service = SelectionService.getInstance();

	private Action editAction;
	private Action deleteAction;

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Both actions work on the rows selected in this view's table; they are only built here
		// and handed out through the getters.
		editAction = new EditAction(getSelectionProvider());
		deleteAction = new DeleteActionsFromTable(getSelectionProvider());
		// The menu gets the project selection provider as well as the table's, so its items can
		// act on the selected goal as well as on the selected rows.
		setMenuManager(new ActionTableMenuManager(getSelectionProvider(), service.getSelectionProvider(Id.PROJECT)));
		service.addSelectionChangedListener(Id.PROJECT, this);
		// Applies the goal that was already selected before this view opened; without it the table
		// stays unfiltered until the next selection change.
		selectionChanged(service.getSelection(Id.PROJECT));
	}

	@Override
	public void dispose() {
		// Removed before the parent disposes the table, so no selection event reaches a view whose
		// viewer is gone.
		service.removeSelectionChangedListener(Id.PROJECT, this);
		super.dispose();
	}

	/**
	 * Filtering follows the goal selection, not the parent's filter listeners.
	 */
	@Override
	protected void handlePartOpened(IWorkbenchPartReference partRef) {
	}

	/**
	 * Changes made while the view was hidden were ignored by selectionChanged, so the current goal
	 * selection is read again when the part becomes visible.
	 */
	protected void handlePartVisible(IWorkbenchPartReference partRef) {
		selectionChanged(service.getSelection(Id.PROJECT));
	}

	public void selectionChanged(SelectionChangedEvent event) {
		selectionChanged(event.getSelection());
	}

	public void selectionChanged(ISelection selection) {
		// Nothing is done before the table exists or while the view is hidden; handlePartVisible
		// catches up later.
		if (tableViewer == null || !isViewVisible()) {
			return;
		}
		DO_DaishoObject obj = selection == null ? null : ViewerUtils.getObject(selection);
		// A selection that is empty, null or not a goal (a context, for example) keeps the
		// previous filter, so the table still shows the last goal's actions.
		if (obj instanceof DO_Goal) {
			// The filter keeps actions whose GOAL attribute equals the goal's primary key; a goal
			// with key 42 shows only actions whose GOAL value is 42.
			BLeafFilter filter = new BLeafFilter(
					DO_Action_Type.getInstance().getAttrType(DO_Action_Type.E_DaishoActionAttr.GOAL.def.getAttrID()),
					E_FilterOp.EQ, obj.getPrimaryKey());
			// Each new filter is sent with this view as source.
			tableViewer.filterChanged(new FilterChangedEvent(this, filter));
		}
	}

	public Action getEditAction() {
		return editAction;
	}

	public Action getDeleteAction() {
		return deleteAction;
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.PROJECT_ACTIONS;
	}
}

/*
 * Shows the history entries of the selected goal. The collapsible goal-history filter bar sits
 * above a virtual table of contact-history entries with every E_ContactHistoryColumnList column,
 * and the table is registered as a listener of the bar, so filter changes reach it. The filter bar
 * is subscribed to PROJECT selections, which is how it follows the goal tree. The table is the
 * site's selection provider and carries the history context menu and double-click handling.
 * dispose removes the subscription.
 */
package com.miberex.daisho.cal.goals;

import com.miberex.daisho.cal.hist.HistoryTableMenuManager;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.history.E_ContactHistoryColumn;
import com.miberex.daisho.gui.tables.impl.history.E_ContactHistoryColumnList;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.filters.DF_CollapsibleGoalHistoryFilters;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;

import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * History entries of the goal selected in the goal tree (Id.PROJECT); the goal filter of
 * DF_CollapsibleGoalHistoryFilters follows that selection.
 */
public class GoalHistoryView extends DaishoAbstractViewPart {

	public static final String ID = E_View.GOAL_HISTORY.getViewId();

	private DF_CollapsibleGoalHistoryFilters filters;
	private DaishoVirtualTableViewer<E_ContactHistoryColumn, E_ContactHistoryColumnList> viewer;

	@Override
	public void createLockablePartControl(Composite parent) {
		// Zero margins and spacing make the filter bar and the table sit flush against each other
		// and the view's edges.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		filters = new DF_CollapsibleGoalHistoryFilters(parent, SWT.NONE);
		filters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		try {
			viewer = new DaishoVirtualTableViewer<E_ContactHistoryColumn, E_ContactHistoryColumnList>(parent,
					SWT.MULTI | SWT.FULL_SELECTION, DO_ContactsHistory_Type.getInstance(), E_ContactHistoryColumnList.ENTRY_TYPE,
					new ColumnProvider<E_ContactHistoryColumn, E_ContactHistoryColumnList>(Arrays.asList(E_ContactHistoryColumnList.values())));
		} catch (Exception e) {
			// A construction failure is rethrown unchecked, so the view fails to build instead of
			// continuing with a null viewer that the next lines would use.
			throw new RuntimeException(e);
		}
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setHeaderVisible(true);
		// The listener can be added only once the viewer exists, which is why the viewer is built
		// between the filters and this call.
		filters.addFilterChangedListener(viewer);

		TableViewer tableViewer = viewer.getTableViewer();
		HistoryTableMenuManager menu = new HistoryTableMenuManager(tableViewer);
		tableViewer.getTable().setMenu(menu.createContextMenu(tableViewer.getTable()));
		// One HistoryTableMenuManager supplies the context menu and handles double clicks on the
		// same table.
		tableViewer.addDoubleClickListener(menu);
		// Other parts see the selected history rows through the workbench selection.
		getSite().setSelectionProvider(tableViewer);

		// The subscription comes last, once the table already listens to the filter bar.
		SelectionService.getInstance().addSelectionChangedListener(Id.PROJECT, filters);
	}

	@Override
	public void dispose() {
		// The subscription made at creation is removed before the part is disposed, so the service
		// stops calling the filter bar.
		SelectionService.getInstance().removeSelectionChangedListener(Id.PROJECT, filters);
		super.dispose();
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.PROJECT_HISTORY;
	}
}

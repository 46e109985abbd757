/*
 * The view shows a single-selection table of calendar entries, with a spinner and two check boxes
 * whose values are kept in DashboardPrefs. Every change of a control writes its preference and
 * then calls refresh, which reads the whole list again from the action handler. refresh also runs
 * on every store event of DH_Action_Handler and on every context selection change, through two
 * listeners registered at the end of createLockablePartControl and removed in dispose. The page
 * handler delivers pairs, and only their second element, the entry, is kept.
 */
package com.miberex.daisho.dashboard.events;

import com.miberex.daisho.cal.table.EditAction;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.IPageHandler;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.dashboard.prefs.DashboardPrefs;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Upcoming events of the dashboard: the calendar entries from now to the chosen number of days
 * ahead (with the overdue ones if asked, and only the active context's if asked), earliest first,
 * read through the core's action page handler. A double click opens the entry.
 */
public class QuickEvents extends DaishoAbstractViewPart {

	/**
	 * The same instance is registered and removed, so removal in dispose finds it.
	 */
	private final ActionListener listener = new ActionListener();
	/**
	 * A context change rereads the list, since the filter may depend on the selected context.
	 */
	private final ISelectionChangedListener contextListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			refresh();
		}
	};
	/**
	 * Null until the part control is built; refresh returns early while it is.
	 */
	private TableViewer viewer;

	@Override
	public void createLockablePartControl(Composite parent) {
		// Three columns: the table spans all three, and the days row holds a label, the spinner
		// and an empty filler label.
		parent.setLayout(new GridLayout(3, false));

		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Date and time both come from the entry's start, formatted with the patterns from
				// Core_Preferences, and two spaces separate them from the description.
				ActionToGenericTodo item = (ActionToGenericTodo) element;
				Core_Preferences prefs = Core_Preferences.getInstance();
				return String.format(prefs.getDatePrintFormat(), item.getStart()) + " " //$NON-NLS-1$
						+ String.format(prefs.getTimePrintFormat(), item.getStart()) + "  " + item.getDesc(); //$NON-NLS-1$
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				new EditAction(viewer).run();
			}
		});

		Label daysLabel = new Label(parent, SWT.NONE);
		daysLabel.setText(Messages.getString("QuickEvents.0")); //$NON-NLS-1$
		final Spinner days = new Spinner(parent, SWT.BORDER);
		// The range is 1 to 365 days with no decimals and a step of 1; a page step moves a week.
		days.setValues(DashboardPrefs.getShowDaysInFuture(), 1, 365, 0, 1, 7);
		days.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DashboardPrefs.setShowDaysInFuture(days.getSelection());
				refresh();
			}
		});
		new Label(parent, SWT.NONE);

		final Button overdue = new Button(parent, SWT.CHECK);
		overdue.setText(Messages.getString("QuickEvents.1")); //$NON-NLS-1$
		// Spanning three columns puts each check box on a row of its own.
		overdue.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		overdue.setSelection(DashboardPrefs.getShowOverdueEvents());
		overdue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DashboardPrefs.setShowOverdueEvents(overdue.getSelection());
				refresh();
			}
		});
		final Button onlyActiveContext = new Button(parent, SWT.CHECK);
		onlyActiveContext.setText(Messages.getString("QuickEvents.2")); //$NON-NLS-1$
		onlyActiveContext.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		onlyActiveContext.setSelection(DashboardPrefs.getOnlyShowActionsForActiveContext());
		onlyActiveContext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DashboardPrefs.setOnlyShowActionsForActiveContext(onlyActiveContext.getSelection());
				refresh();
			}
		});

		// The workbench sees the entry selected in the table as this view's selection.
		getSite().setSelectionProvider(viewer);
		DH_Action_Handler.getInstance().addObjectTypeListener(listener);
		SelectionService.getInstance().addSelectionChangedListener(Id.CONTEXT, contextListener);
		// The first fill comes after the listeners are registered, so no store event between the
		// two goes unseen.
		refresh();
	}

	@Override
	public void dispose() {
		// Without removing them, the handler and the selection service would keep calling refresh
		// on a disposed view.
		DH_Action_Handler.getInstance().removeObjectTypeListener(listener);
		SelectionService.getInstance().removeSelectionChangedListener(Id.CONTEXT, contextListener);
		super.dispose();
	}

	/**
	 * Reads the entries from now to the end of the last day shown, earliest first.
	 */
	public void refresh() {
		// Listeners may call this before the table exists or after it is disposed.
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		// The window runs from now to the last millisecond of the day N days ahead: at 10:15 on
		// day D with 3 days, end is 23:59:59.999 on D+3.
		GregorianCalendar start = new GregorianCalendar();
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.add(Calendar.DATE, DashboardPrefs.getShowDaysInFuture());
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		// A null filter leaves the entries unrestricted; the context filter matches the entry's
		// CONTEXT attribute against the selected context's primary key.
		FilterExpr filter = null;
		if (DashboardPrefs.getOnlyShowActionsForActiveContext()) {
			filter = new BLeafFilter(DO_Action_Type.getInstance().getAttrType(
					DO_Action_Type.E_DaishoActionAttr.CONTEXT.def.getAttrID()), E_FilterOp.EQ, SelectionService.getInstance().getSelectedContext().getPrimaryKey());
		}
		List<ActionToGenericTodo> items = new ArrayList<ActionToGenericTodo>();
		try {
			IPageHandler<ActionToGenericTodo> pages = DH_Action_Handler.getInstance().openPageHandler(start, end, filter,
					DashboardPrefs.getShowOverdueEvents(), null);
			// Reads until getNext returns null, keeping only the entry of each pair.
			for (Pair<Integer, ActionToGenericTodo> row = pages.getNext(); row != null; row = pages.getNext()) {
				items.add(row.getE2());
			}
			pages.close();
		} catch (DaishoDB_Exception e) {
			// On a database error, the entries read up to that point are still shown.
			e.printStackTrace();
		}
		// Collections.sort is stable, so entries with the same start keep the order in which the
		// handler gave them.
		Collections.sort(items, new Comparator<ActionToGenericTodo>() {
			public int compare(ActionToGenericTodo a, ActionToGenericTodo b) {
				return a.getStart().compareTo(b.getStart());
			}
		});
		// Setting the input replaces the table's whole content.
		viewer.setInput(items);
	}

	public TableViewer getViewer() {
		return viewer;
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.DASHBOARD_EVENTS;
	}

	/**
	 * Entries stored, changed or deleted anywhere refresh the list.
	 */
	private class ActionListener extends DO_ObjectTypeListener_Adapter {
		/**
		 * Every kind of store event rereads the whole list; the id and the object lists passed in
		 * are not used.
		 */
		@Override
		public void postStore_bulkModified(Long id) {
			refresh();
		}

		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			refresh();
		}

		@Override
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			refresh();
		}

		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			refresh();
		}
	}
}

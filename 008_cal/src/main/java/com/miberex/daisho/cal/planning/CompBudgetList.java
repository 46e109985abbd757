/*
 * Shows the budgets of one context in a four-column table of start date, end date, value and unit,
 * limited by a date filter chosen in a combo. changeContext receives the context from the
 * selection service, the contextChanged callback or the constructor. It loads that context's
 * budgets through the current filter into the TableViewer. The content provider copies them into
 * the shared budgets list and sorts them by start date before the label provider renders each
 * column. Handler and selection listeners reload or relabel the view when contexts or budgets are
 * stored, and the dispose listener unregisters them. The constructor or refresh sets the start and
 * end dates from which updateFilter rebuilds the filter.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.cal.planning.menu.BudgetMenuManager;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DaishoAttr.E_DaishoAttrComp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Budget_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Budget;
import com.miberex.daisho.core.business.obj.DO_Budget_Type;
import com.miberex.daisho.core.business.obj.DO_Budget_Type.E_DaishoBudgetAttr;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.context.IContextChangedListener;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CompBudgetList extends Composite implements IContextChangedListener {

	/**
	 * One shared selection service for all instances; the constructor registers the context
	 * selection listener on it and the dispose listener removes it again.
	 */
	private static final SelectionService selectionService = SelectionService
			.getInstance();
	/**
	 * The three listener instances are kept in final fields so the dispose listener can unregister
	 * exactly the objects the constructor registered.
	 */
	private final ContextObjectListener contextObjectListener = new ContextObjectListener();

	private final BudgetObjectListener budgetObjectListener = new BudgetObjectListener();

	private final ContextSelectionListener contextSelectionListener = new ContextSelectionListener();

	private Combo combo;
	private Label labelContext;
	private Label labelColor;

	/**
	 * Serve both as column header texts and as the viewer's column properties, so a property
	 * string handed to the cell modifier can be mapped back to its column index.
	 */
	private final String[] columnNames = new String[] {
			Messages.getString("CompBudgetDetails.0"), Messages.getString("CompBudgetDetails.1"), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("CompBudgetDetails.2"), Messages.getString("CompBudgetDetails.3") //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * Current filter passed to context.getBudgets; null means no date restriction, which is what
	 * combo entry 0 selects.
	 */
	private FilterExpr filter = null;
	private short days;
	private GregorianCalendar start_date;
	private GregorianCalendar end_date;
	private DO_Budget_Type objType = DO_Budget_Type.getInstance();

	private Core_Preferences prefs = Core_Preferences.getInstance();

	private TableViewer tableViewer;

	private Table table;

	class CellModifier implements ICellModifier {

		@Override
		public boolean canModify(final Object element, final String property) {
			// Always false, so the viewer never opens the configured cell editors and edits go
			// through the double-click dialog instead.
			return false;
		}

		@Override
		public Object getValue(final Object element, final String property) {

			// The property is a header text from columnNames, so its position gives the column: 0
			// start, 1 end, 2 value, 3 unit; an unknown property yields -1 and a null result.
			final int index = Arrays.asList(columnNames).indexOf(property);
			Object ret = null;
			final DO_Budget budget = (DO_Budget) element;
			switch (index) {
			case 0:
				ret = budget.getAttr(
						E_DaishoBudgetAttr.START.def.getAttrID()).getComponentValue(
						E_DaishoAttrComp.DATE);
				break;
			case 1:
				ret = budget.getAttr(
						E_DaishoBudgetAttr.END.def.getAttrID()).getComponentValue(
						E_DaishoAttrComp.DATE);
				break;
			case 2:
				ret = budget.getAttr(
						E_DaishoBudgetAttr.VALUE.def.getAttrID()).get();
				break;
			case 3:
				// The unit key is returned as an Integer because a JFace ComboBoxCellEditor works
				// with the index of the selected choice rather than with its text.
				ret = Integer.parseInt(((DA_CodestableFix) budget.getAttr(
						E_DaishoBudgetAttr.UNIT.def.getAttrID())).getKey());
				break;
			default:
				break;
			}
			return ret;
		}

		@Override
		public void modify(final Object element, final String property,
				final Object value) {

			// JFace passes the table item, not the budget, as element here, which is why the
			// budget is read from the item's data below.
			final int index = Arrays.asList(columnNames).indexOf(property);
			boolean changed = false;
			final DO_Budget budget = (DO_Budget) ((TableItem) element).getData();
			// The column index is converted to an E_Budget_Entry_Type constant, and the case it
			// falls into decides which budget field the edited value is written to.
			final E_Budget_Entry_Type selection = E_Budget_Entry_Type
					.convert(index);

			switch (selection) {
			case WEEK:
				final GregorianCalendar gcs = new GregorianCalendar();
				try {
					// Parses the text with the date format from the preferences; if parsing fails,
					// the trace is printed and the calendar keeps the moment it was created, which
					// is then compared with the stored date.
					gcs.setTime(new SimpleDateFormat(Core_Preferences
							.getInstance().getDateFormat()).parse(value.toString()));
				} catch (final ParseException e) {
					e.printStackTrace();
				}
				// The budget and the cell text change only when the parsed date differs, so an
				// unchanged value causes no store.
				if (!budget.getStart().equals(gcs)) {
					budget.setStart(gcs);
					changed = true;
					((TableItem) element).setText(index, value.toString());
				}
				break;
			case MONTH:
				final GregorianCalendar gce = new GregorianCalendar();
				try {
					gce.setTime(new SimpleDateFormat(Core_Preferences
							.getInstance().getDateFormat()).parse(value.toString()));
				} catch (final ParseException e) {

					e.printStackTrace();
				}
				if (!budget.getEnd().equals(gce)) {
					budget.setEnd(gce);
					changed = true;
					((TableItem) element).setText(index, value.toString());
				}
				break;
			case WORK_WEEK:
				// The text must be an integer; Integer.valueOf throws NumberFormatException
				// otherwise, and that exception is not caught here.
				final int i = Integer.valueOf(value.toString());
				if (i != (budget.getValue())) {
					budget.setValue(i);
					changed = true;
					((TableItem) element).setText(index, value.toString());
				}
				break;
			case WORK_MONTH:
				final int j = Integer.valueOf(value.toString());
				// Compared with the numeric code of the current unit key; after setUnit the cell
				// shows the unit's display text from getUnit, not the number that was entered.
				if (j != (budget.getUnitKey().code())) {
					budget.setUnit(j);
					changed = true;
					((TableItem) element).setText(index, budget.getUnit());
				}
				break;
			default:
				break;
			}
			// Only a real change is persisted, with null as the handler's second argument; a
			// DaishoDB_Exception is printed and the table is still refreshed.
			if (changed) {
				final DH_Budget_Handler handler = DH_Budget_Handler
						.getInstance();
				try {
					handler.store(budget, null);
				} catch (final DaishoDB_Exception e) {

					e.printStackTrace();
				}
				table.deselectAll();
				tableViewer.refresh();

			}

		}

	}

	class ContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(final Object inputElement) {
			// The viewer input must be a List of DO_Budget, as set by changeContext, setFilter,
			// updateTableViewer and the double-click handler.
			assert inputElement instanceof List;
			// The shared budgets field is emptied and refilled on every call, so it always mirrors
			// the last input given to the viewer.
			budgets.clear();
			@SuppressWarnings("unchecked")
			final List<DO_Budget> objects = (List<DO_Budget>) inputElement;
			for (final DO_Budget obj : objects) {
				budgets.add(obj);
			}
			// Sort budgets by start date
			for (int i = 1; i < budgets.size(); i++) {
				// For each i, every earlier element with a later start is swapped with it, giving
				// ascending order. For example, starts 3,1,2: i=1 swaps 1 before 3 giving 1,3,2;
				// i=2 leaves 1, then swaps 2 with 3 giving 1,2,3.
				for (int j = 0; j < i; j++) {
					if (budgets.get(i).getStart()
							.compareTo(budgets.get(j).getStart()) < 0) {
						final DO_Budget temp = budgets.get(i);
						budgets.set(i, budgets.get(j));
						budgets.set(j, temp);
					}
				}
			}

			// The array holds the sorted order, which is the row order the table shows.
			return budgets.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput,
				final Object newInput) {
		}
	}

	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(final Object element, final int columnIndex) {
			assert element instanceof DO_Budget;
			final DO_Budget obj = (DO_Budget) element;
			switch (columnIndex) {
			case 0:
				return obj.getAttr(E_DaishoBudgetAttr.START.def.getAttrID())
				.getComponentValue(E_DaishoAttrComp.DATE);
			case 1:
				return obj.getAttr(E_DaishoBudgetAttr.END.def.getAttrID())
				.getComponentValue(E_DaishoAttrComp.DATE);
			case 2:
				return obj.getAttr(E_DaishoBudgetAttr.VALUE.def.getAttrID())
				.get();
			case 3:
				// The unit column shows the codes table value, while getValue works with its
				// numeric key.
				return ((DA_CodestableFix) obj.getAttr(E_DaishoBudgetAttr.UNIT.def.getAttrID()))
				.getValue();
			default:
				// Reached only for a column index beyond the four defined columns.
				return Messages.getString("CompBudgetDetails.4"); //$NON-NLS-1$
			}
		}

		@Override
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}
	}

	private DO_Context context = null;
	private ArrayList<DO_Budget> budgets = new ArrayList<DO_Budget>();
	private Label lblStartEndDt;

	/**
	 * Create the composite.
	 */
	public CompBudgetList(final Composite parent, final int style,
			final GregorianCalendar startDate, final GregorianCalendar endDate) {
		super(parent, style);
		setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Four grid columns hold the context caption, the colour swatch, the context name and the
		// filter controls on one row; the table below starts a new row.
		setLayout(new GridLayout(4, false));

		final Label contextLabel = new Label(this, SWT.NONE);
		contextLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false,
				false));
		contextLabel.setText(Messages.getString("CompBudgetDetails.5")); //$NON-NLS-1$

		labelColor = new Label(this, SWT.NONE);
		final GridData labelcolorGridData = new GridData(SWT.CENTER, SWT.TOP,
				false, false);
		labelcolorGridData.heightHint = 16;
		labelcolorGridData.widthHint = 16;
		labelColor.setLayoutData(labelcolorGridData);

		labelContext = new Label(this, SWT.NONE);
		labelContext.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		labelContext.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$

		final Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
		composite.setLayout(new GridLayout(2, false));

		final Label showLabel = new Label(composite, SWT.NONE);
		final GridData gd_showLabel = new GridData(41, -1);
		showLabel.setLayoutData(gd_showLabel);
		showLabel.setText(Messages.getString("CompBudgetDetails.7")); //$NON-NLS-1$
		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		combo.setItems(new String[] { Messages.getString("CompBudgetDetails.8"), //$NON-NLS-1$
				Messages.getString("CompBudgetDetails.9"), Messages.getString("CompBudgetDetails.10") }); //$NON-NLS-1$ //$NON-NLS-2$
		// Index 1 matches the start-to-end filter built further down in the constructor, so the
		// combo and the initial filter agree before any selection event.
		combo.select(1);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateFilter();
			}

		});
		new Label(composite, SWT.NONE);
		lblStartEndDt = new Label(composite, SWT.NONE);
		tableViewer = new TableViewer(this,SWT.FULL_SELECTION|SWT.BORDER);
		tableViewer.addDoubleClickListener(new IDoubleClickListener () {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// Edits the budget of the first selected row; when the dialog closes with OK the
				// selection is cleared and the context's budgets are reloaded with the current
				// filter.
				final BudgetDialog dialog = new BudgetDialog(getShell(), Messages.getString("CompBudgetDetails.11"), (DO_Budget) table.getSelection()[0].getData(),null); //$NON-NLS-1$
				if (dialog.open() == Window.OK) {
					table.deselectAll();
					tableViewer.setInput(context.getBudgets(filter));
				}
			}

		});
		table = tableViewer.getTable();
		// The table spans the full width and takes all remaining vertical space.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		table.setHeaderVisible(true);

		final TableColumn newColumnTableColumn = new TableColumn(table,
				SWT.CENTER);
		newColumnTableColumn.setAlignment(SWT.CENTER);
		newColumnTableColumn.setResizable(false);
		newColumnTableColumn.setWidth(70);
		newColumnTableColumn.setText(columnNames[0]);

		final TableColumn newColumnTableColumn_1 = new TableColumn(table,
				SWT.CENTER);
		newColumnTableColumn_1.setAlignment(SWT.CENTER);
		newColumnTableColumn_1.setResizable(false);
		newColumnTableColumn_1.setWidth(70);
		newColumnTableColumn_1.setText(columnNames[1]);

		final TableColumn newColumnTableColumn_2 = new TableColumn(table,
				SWT.CENTER);
		newColumnTableColumn_2.setAlignment(SWT.RIGHT);
		newColumnTableColumn_2.setResizable(false);
		newColumnTableColumn_2.setWidth(105);
		newColumnTableColumn_2.setText(columnNames[2]);

		final TableColumn newColumnTableColumn_3 = new TableColumn(table,
				SWT.CENTER);
		newColumnTableColumn_3.setAlignment(SWT.LEFT);
		newColumnTableColumn_3.setWidth(119);
		newColumnTableColumn_3.setText(columnNames[3]);
		final String choices[] = new String[] {
				Messages.getString("CompBudgetDetails.12"), Messages.getString("CompBudgetDetails.13"), Messages.getString("CompBudgetDetails.14"), Messages.getString("CompBudgetDetails.15"), Messages.getString("CompBudgetDetails.16") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// One editor per column, indexed like columnNames; the unit column uses a read-only combo
		// over five choices whose index is the value getValue supplies.
		final CellEditor editors[] = new CellEditor[4];
		editors[0] = new TextCellEditor(table);
		editors[1] = new TextCellEditor(table);
		editors[2] = new TextCellEditor(table);
		editors[3] = new ComboBoxCellEditor(table, choices, SWT.READ_ONLY);

		// Column properties must be set before the cell modifier is used, because the modifier
		// maps a property string back to a column index.
		tableViewer.setColumnProperties(columnNames);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new CellModifier());
		// Hash lookup lets the viewer find the item for a budget element quickly, which relies on
		// the budgets' equals and hashCode.
		tableViewer.setUseHashlookup(true);
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		createContextMenu();
		// Registered here and unregistered in the dispose listener below; without that removal the
		// handlers would keep calling into a disposed widget.
		DH_ContextHandler.getInstance().addObjectTypeListener(contextObjectListener);
		DH_Budget_Handler.getInstance().addObjectTypeListener(budgetObjectListener);
		selectionService.addSelectionChangedListener(Id.CONTEXT, contextSelectionListener);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				DH_ContextHandler.getInstance().removeObjectTypeListener(contextObjectListener);
				DH_Budget_Handler.getInstance().removeObjectTypeListener(budgetObjectListener);
				selectionService.removeSelectionChangedListener(Id.CONTEXT, contextSelectionListener);
			}

		});
		start_date = startDate;
		end_date = endDate;
		// The initial filter restricts budgets to the constructor's start and end dates, matching
		// combo entry 1.
		filter = DT_Utils.generateDateFilter(start_date, end_date,
				E_DaishoBudgetAttr.START.def.createAttrType(objType),
				E_DaishoBudgetAttr.END.def.createAttrType(objType));
		if (context != null) {
			tableViewer.setInput(filter);
		}
		updateTimeSpan();

		// Set state for current selection
		DO_Context context = null;
		// Picks up a context that was already selected before this widget existed, so the table is
		// filled without waiting for the next selection event.
		final StructuredSelection selection = (StructuredSelection) selectionService
				.getSelection(Id.CONTEXT);
		final Object obj = selection.getFirstElement();
		if (obj instanceof DO_Context) {
			context = (DO_Context) obj;
			changeContext(context);
		}

	}

	private void createContextMenu() {
		final Table table = tableViewer.getTable();
		final BudgetMenuManager manager = new BudgetMenuManager(tableViewer,getShell());
		final Menu menu = manager.createContextMenu(table);
		table.setMenu(menu);
	}

	protected void updateFilter() {
		// Entry 0 removes the filter, entry 1 uses the current start and end dates, and entry 2
		// keeps the start date but extends the end to DT_Utils.MAX_DATE.
		switch (combo.getSelectionIndex()) {
		case 0:
			setFilter(null);
			break;
		case 1:
			setFilter(DT_Utils.generateDateFilter(start_date, end_date,
					E_DaishoBudgetAttr.START.def.createAttrType(objType),
					E_DaishoBudgetAttr.END.def.createAttrType(objType)));
			break;
		case 2:

			// Stands for an open-ended range; the label then shows only the start date followed by
			// a dash.
			final GregorianCalendar infiniteDate = new GregorianCalendar();
			infiniteDate.setTimeInMillis(DT_Utils.MAX_DATE.getTime());
			setFilter(DT_Utils.generateDateFilter(start_date, infiniteDate,
					E_DaishoBudgetAttr.START.def.createAttrType(objType),
					E_DaishoBudgetAttr.END.def.createAttrType(objType)));
			break;
		default:
			break;
		}
		updateTimeSpan();
	}

	protected void updateTimeSpan() {
		final String strFormat = prefs.getDatePrintFormatShort();
		String timespan = ""; //$NON-NLS-1$
		// Each calendar is passed as the single argument of the preference's short print format;
		// entry 0 leaves the label empty because there is no range to show.
		switch (combo.getSelectionIndex()) {
		case 1:
			timespan = String.format(strFormat, start_date)
			+ " - " + String.format(strFormat, end_date); //$NON-NLS-1$
			break;
		case 2:
			timespan = String.format(strFormat, start_date) + " - "; //$NON-NLS-1$
			break;
		default:
			break;
		}
		lblStartEndDt.setText(timespan);

	}

	@Override
	public void dispose() {
		super.dispose();

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * The reference itself is updated in every branch; the table is reloaded only when a different
	 * context arrives, while the same context only refreshes its name and colour.
	 */
	public void changeContext(final DO_Context context) {
		// A null context empties the budgets list, the table rows, the name label and the colour
		// swatch.
		if (context == null) {
			this.context = context;
			budgets.clear();
			table.clearAll();
			labelContext.setText(""); //$NON-NLS-1$
			labelColor.setBackground(null);
		} else if (!context.equals(this.context)) {

			// A different context replaces the shown budgets with its own budgets, filtered by the
			// current filter.
			this.context = context;
			budgets.clear();
			labelContext.setText(this.context.getNameForMenu());
			labelColor.setBackground(this.context.getColor());
			// When the context has no budgets at all, its empty budget list is set as input and
			// the table is cleared.
			if (this.context.getBudgets().size() != 0) {
				tableViewer.setInput(this.context.getBudgets(filter));
			} else {
				tableViewer.setInput(this.context.getBudgets(filter));
				table.clearAll();
			}
		} else {
			labelContext.setText(this.context.getNameForMenu());
			labelColor.setBackground(this.context.getColor());
		}
		this.context = context;

	}

	/**
	 * Stores the filter even when no context is set, so the next context change uses it; without a
	 * context the table rows are only cleared.
	 */
	public void setFilter(final FilterExpr filter) {
		this.filter = filter;
		if (context != null) {
			tableViewer.setInput(context.getBudgets(this.filter));
		} else {
			table.clearAll();
		}
	}

	/**
	 * @return the days
	 */
	public int getDays() {
		return days;
	}

	@Override
	public void contextChanged(final DO_Context context) {
		changeContext(context);

	}

	/**
	 * The dates are cloned so later changes to the caller's calendars do not alter this view's
	 * range; updateFilter then rebuilds the filter from them and updates the label.
	 */
	public void refresh(final GregorianCalendar newStartDt,
			final GregorianCalendar newEndDt) {
		// Both arguments must be non-null; clone is called on them directly.
		start_date = (GregorianCalendar) newStartDt.clone();
		end_date = (GregorianCalendar) newEndDt.clone();
		updateFilter();
	}

	/**
	 * Reacts on created, deleted and updated {@link DO_Budget} objects.
	 *
	 */
	private class BudgetObjectListener extends DO_ObjectTypeListener_Adapter {
		/**
		 * Each create, delete or update of budgets reloads the current context's budgets the same
		 * way, whatever the affected objects are.
		 */
		@Override
		public void postStore_created(final Long id,
				final List<? extends DO_DaishoObject> createdObjectslist) {
			updateTableViewer();
		}

		@Override
		public void postStore_deleted(final Long id,
				final List<? extends DO_DaishoObject> deletedObjectsList) {
			updateTableViewer();
		}

		@Override
		public void postStore_updated(final Long id,
				final List<? extends DO_DaishoObject> updatedObjectsList) {
			updateTableViewer();
		}
	}

	/**
	 * Handles changes on currently selected {@link DO_Context}.
	 * If the currently selected context is updated, the view is updated.
	 *
	 */
	private class ContextObjectListener extends DO_ObjectTypeListener_Adapter {
		@Override
		public void preStore_updated(final Long id,
				final List<? extends DO_DaishoObject> updatedObjectList) {
			// Only the first object of the list is checked, and only when its primary key matches
			// the shown context; changeContext then gets the updated instance before it is stored.
			if (!updatedObjectList.isEmpty()) {
				final DO_DaishoObject object = updatedObjectList.get(0);
				final DO_Context updatedContext = (DO_Context) object;
				// Matching is done by primary key, so an updated copy of the shown context is
				// recognised even when it is a different object.
				if (context != null && updatedContext.getPrimaryKey().equals(
						context.getPrimaryKey())) {
					changeContext(updatedContext);
				}
			}
		}

		@Override
		public void postStore_created(final Long id,
				final List<? extends DO_DaishoObject> createdObjectslist) {
			// do nothing
		}

		@Override
		public void postStore_deleted(final Long id,
				final List<? extends DO_DaishoObject> deletedObjectsList) {
			// do nothing
		}

		@Override
		public void postStore_updated(final Long id,
				final List<? extends DO_DaishoObject> updatedObjectsList) {
			// do nothing
		}
	}

	private class ContextSelectionListener implements
			ISelectionChangedListener {

		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			final StructuredSelection selection = (StructuredSelection) event
					.getSelection();
			// Empty selections and non-context objects are ignored, so the view keeps its current
			// context in those cases.
			if (!selection.isEmpty()) {
				final Object object = selection.getFirstElement();
				if (object instanceof DO_Context) {
					contextChanged((DO_Context) object);
				}
			}
		}

	}

	/**
	 * Clears the selection first so no row stays selected for a budget that may have been removed;
	 * without a context nothing is reloaded.
	 */
	private void updateTableViewer() {
		table.deselectAll();
		if (context != null) {
			tableViewer.setInput(context.getBudgets(filter));
		}
	}
}

/*
 * Builds a composite that stacks, from top to bottom, a collapsible action filter panel, a
 * separator, a virtual table of eight action columns, a second separator and a checkbox for
 * overdue items. Changes from the filter panel and toggles of the checkbox both become
 * FilterChangedEvents for the inner DaishoVirtualTableViewer. Each event carries the current
 * filter, the checkbox state and the panel state. Column widths persist in an ACTION_LIST memento
 * child: restoreState creates or loads it and applies the widths, and saveState copies the current
 * widths back. Pressing Delete in the table starts ActionDelete, and most other public methods
 * delegate to the inner viewer.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.IDaishoTableViewer;
import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.action.E_ActionColumn;
import com.miberex.daisho.gui.tables.impl.action.E_ActionColumnList;
import com.miberex.daisho.gui_core.filters.DF_CollapsibleActionFilters;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.filters.IFilterChangedListener;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.navigator.IMementoAware;

/**
 * 
 * This class serves as a driver of the behavior for the tableviewer
 * 
 */
public class ActionVirtualTableViewer extends IDaishoTableViewer implements IMementoAware {
	
	private static final Logger log = Logger.getLogger(ActionVirtualTableViewer.class);
	
	/**
	 * Inner table that does the loading, filtering, selection and menu handling this composite
	 * forwards to.
	 */
	private final DaishoVirtualTableViewer<E_ActionColumn, E_ActionColumnList> viewer;
	private MenuManager menuManager;
	private final DF_CollapsibleActionFilters actionFilters;
	private Button showOverdueEventsButton = null;
	
	// -- Memento
	private IMemento memento;
	/**
	 * Memento keys for each column's width. ACTION_LIST names the child node that holds them.
	 */
	public static final String DONE = "done";
	public static final String DESCRIPTION = "description";
	public static final String CONTEXT = "context";
	public static final String START = "start";
	public static final String END = "end";
	public static final String DUE = "due";
	public static final String PRIORITY = "priority";
	public static final String NOTE = "note";
	public static final String ACTION_LIST = "action.list";
	/**
	 * Filled from the column provider after the inner viewer is built, and used to read and set
	 * column widths.
	 */
	private Map<E_ActionColumnList, TableColumn> map; // need to get column sizes
	
	private KeyListener keyListener = new KeyListener() {

		public void keyReleased(KeyEvent e) {
			// Triggered when the Delete key is released. It hands the current table selection to
			// the same delete path used elsewhere.
			if( e.character == SWT.DEL ) {
				ActionDelete.deleteActionFromTableViewer(ActionVirtualTableViewer.this.getSelection(), getShell());
			}
		}
		
		public void keyPressed(KeyEvent e) {
		}
	};

	/**
	 * Constructor for viewer
	 * 
	 * @param parent
	 * @param style
	 * @throws DaishoDB_Exception
	 * @throws InconsistentTypeException 
	 * @throws UnsupportedTypeException 
	 */
	public ActionVirtualTableViewer(Composite parent, int style) throws DaishoDB_Exception, InconsistentTypeException, UnsupportedTypeException {
		
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		// Zero spacing and margins let the filter panel, table and button sit flush inside the
		// composite.
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		this.setLayout(layout);

		actionFilters = new DF_CollapsibleActionFilters(this, SWT.NONE);
		actionFilters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label hr = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// The eight columns given to the ColumnProvider. The same eight appear in setNewSizes and
		// initMementoValues, so a new column has to be added in all three places.
		List<E_ActionColumnList> list = new ArrayList<E_ActionColumnList>();
		list.add(E_ActionColumnList.DONE);
		list.add(E_ActionColumnList.DESCRIPTION);
		list.add(E_ActionColumnList.CONTEXT);
		list.add(E_ActionColumnList.START);
		list.add(E_ActionColumnList.END);
		list.add(E_ActionColumnList.DUE);
		list.add(E_ActionColumnList.PRIORITY);
		list.add(E_ActionColumnList.NOTE);
		
		log.info("Created Action Column List OK.");
		ColumnProvider<E_ActionColumn, E_ActionColumnList> columnProvider = new ColumnProvider<>(list);
		log.info("Created Action Column Provider OK.");
		
		DO_Action_Type objectType = DO_Action_Type.getInstance();
		E_ActionColumnList columnType = E_ActionColumnList.DONE;
		viewer = new DaishoVirtualTableViewer<>(this, style, objectType, columnType, columnProvider );
		// Only the table takes extra space in both directions; the other rows keep their natural
		// height.
		viewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		viewer.setHeaderVisible(true);
		
		// Read only after the viewer is constructed with this provider.
		map = columnProvider.getColumnMap();
		
		Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		showOverdueEventsButton = new Button(this, SWT.CHECK);
		showOverdueEventsButton.setText(Messages.getString("ActionVirtualTableViewer.9")); //$NON-NLS-1$
		showOverdueEventsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling the checkbox refilters immediately, using the panel's current filter.
				fireOverdueChanges();
			}
		});


		actionFilters.addFilterChangedListener(new IFilterChangedListener( ) {
			
			public void filterChanged(FilterChangedEvent event) {
				FilterExpr filter = event.getFilter();
				// The panel's event is rebuilt with this composite as source. Its filter and dates
				// are kept, and the checkbox state and panel state are added.
				FilterChangedEvent newEvent = new FilterChangedEvent(ActionVirtualTableViewer.this,
						filter,
						event.getStartDate(),
						event.getEndDate(),
						showOverdueEventsButton.getSelection(),
						actionFilters.getState());
				viewer.filterChanged(newEvent);
			}
		});
		
		// Listens on the underlying SWT table, so Delete works only while the table has focus.
		viewer.getTableViewer().getTable().addKeyListener(keyListener);
	}
	

	/**
	 * Copies live column widths into the memento. It needs restoreState to have run first, because
	 * only that assigns memento.
	 */
	private void setNewSizes() {
		memento.putInteger(DONE, map.get(E_ActionColumnList.DONE).getWidth());
		memento.putInteger(DESCRIPTION, map.get(E_ActionColumnList.DESCRIPTION).getWidth());
		memento.putInteger(CONTEXT, map.get(E_ActionColumnList.CONTEXT).getWidth());
		memento.putInteger(START, map.get(E_ActionColumnList.START).getWidth());
		memento.putInteger(END, map.get(E_ActionColumnList.END).getWidth());
		memento.putInteger(DUE, map.get(E_ActionColumnList.DUE).getWidth());
		memento.putInteger(PRIORITY, map.get(E_ActionColumnList.PRIORITY).getWidth());
		memento.putInteger(NOTE, map.get(E_ActionColumnList.NOTE).getWidth());
	}
	
	/**
	 * Initializes column values or sets the original values if memento does not exist
	 */
	private void initMementoValues() {
		Integer i = memento.getInteger(DONE);
		if( i == null )
			memento.putInteger(DONE, E_ActionColumnList.DONE.getWidth());
		else
			map.get(E_ActionColumnList.DONE).setWidth(memento.getInteger(DONE));
		i = memento.getInteger(DESCRIPTION);
		if( i == null )
			memento.putInteger(DESCRIPTION, E_ActionColumnList.DESCRIPTION.getWidth());
		else
			map.get(E_ActionColumnList.DESCRIPTION).setWidth(memento.getInteger(DESCRIPTION));
		i = memento.getInteger(CONTEXT);
		if( i == null )
			memento.putInteger(CONTEXT, E_ActionColumnList.CONTEXT.getWidth());
		else
			map.get(E_ActionColumnList.CONTEXT).setWidth(memento.getInteger(CONTEXT));
		i = memento.getInteger(START);
		if( i == null )
			memento.putInteger(START, E_ActionColumnList.START.getWidth());
		else
			map.get(E_ActionColumnList.START).setWidth(memento.getInteger(START));
		i = memento.getInteger(END);
		if( i == null )
			memento.putInteger(END, E_ActionColumnList.END.getWidth());
		else
			map.get(E_ActionColumnList.END).setWidth(memento.getInteger(END));
		i = memento.getInteger(DUE);
		if( i == null )
			memento.putInteger(DUE, E_ActionColumnList.DUE.getWidth());
		else
			map.get(E_ActionColumnList.DUE).setWidth(memento.getInteger(DUE));
		i = memento.getInteger(PRIORITY);
		if( i == null )
			memento.putInteger(PRIORITY, E_ActionColumnList.PRIORITY.getWidth());
		else
			map.get(E_ActionColumnList.PRIORITY).setWidth(memento.getInteger(PRIORITY));
		i = memento.getInteger(NOTE);
		if( i == null )
			memento.putInteger(NOTE, E_ActionColumnList.NOTE.getWidth());
		else
			map.get(E_ActionColumnList.NOTE).setWidth(memento.getInteger(NOTE));
		// Processes pending paint requests so the applied widths show.
		update();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		viewer.addDoubleClickListener(listener);
	}

	public void removeDoubleClickListener(IDoubleClickListener listener) {
		viewer.removeDoubleClickListener(listener);
	}
	
	public void setHeaderVisible(boolean visible) {
		viewer.setHeaderVisible(visible);
	}
	
	public void setLinesVisible(boolean visible) {
		viewer.setLinesVisible(visible);
	}
	
	public void filterChanged(FilterChangedEvent event) {
		viewer.filterChanged(event);

	}
	
	public void addSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}
	
	public ISelection getSelection() {
		return viewer.getSelection();
	}

	public MenuManager getMenuManager() {
		return menuManager;
	}

	/**
	 * Keeps a reference for getMenuManager and attaches the menu to the inner viewer's table.
	 */
	public void setMenuManager(MenuManager menuManager) {
		this.menuManager = menuManager;
		viewer.attachMenuManger(menuManager);
	}
	
	public void restoreState(IMemento memento) {
		
		// Filter state is restored from the parent memento before the column widths.
		actionFilters.restoreState(memento);

		if( memento != null )
			this.memento = memento.getChild(ACTION_LIST);
		// If no child ACTION_LIST is available, a fresh write root is created, so this.memento is
		// non-null after this call and initMementoValues fills it with defaults.
		if( this.memento == null )
			this.memento = XMLMemento.createWriteRoot(ACTION_LIST);
		initMementoValues();
	}

	public void saveState(IMemento memento) {
		
		actionFilters.saveState(memento);
		
		// Current widths are pulled in first, then the whole node is copied under a new
		// ACTION_LIST child of the given memento.
		setNewSizes();
		IMemento newMemento = memento.createChild(ACTION_LIST);
		
		newMemento.putMemento(this.memento);

	}
	
	public void initializeFilters() {
		
		// Hands the panel's initial filter to the viewer through insertFilterChangedEvent. Nothing
		// is sent when the panel has no filter.
		FilterExpr filter = actionFilters.getFilter();

		if (filter != null) {
			FilterChangedEvent event = new FilterChangedEvent(actionFilters, filter);
			viewer.insertFilterChangedEvent(event);
		}
	}

	
	public void refreshFilterListeners() {
		actionFilters.refreshListeners();
	}

	public boolean showOverdueItems() {
		return showOverdueEventsButton.getSelection();
	}

	// This gets called after the overdue button is being switched
	
	public void fireOverdueChanges() {
		FilterExpr filter = actionFilters.getFilter();
		// Unlike the panel path, no start or end date is passed here.
		FilterChangedEvent newEvent = new FilterChangedEvent(this, 
				filter, 
				null, 
				null, 
				showOverdueEventsButton.getSelection(),
				actionFilters.getState());
		viewer.filterChanged(newEvent);
	}

	/**
	 * Returns the JFace TableViewer itself, which fits where an ISelectionProvider is expected,
	 * such as the ActionTableMenuManager constructors.
	 */
	public ISelectionProvider getSelectionProvider() {
		return viewer.getTableViewer();
	}
}

/*
 * Shows rows of one object type in a virtual SWT table, which is a checkbox viewer when the style
 * has SWT.CHECK. Rows come from a lazy content provider, and the columns and labels come from
 * factories. Each selection change stamps a time and stores its event; a background thread waits
 * until 300 ms pass with no further change, then hands only the last event to listeners registered
 * here, on the UI thread. Filters from several sources are kept per source and merged into one
 * event for the content provider. Store notifications are forwarded to the content provider when
 * it is itself an IObjectTypeListener.
 */
package com.miberex.daisho.gui.tables;

import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.column.IColumn;
import com.miberex.daisho.gui.tables.content.IDaishoLazyContentProvider;
import com.miberex.daisho.gui.tables.impl.ContentProviderFactory;
import com.miberex.daisho.gui.tables.impl.LabelProviderFactory;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * T is the row element type and V the column type that ColumnProvider builds columns from.
 */
public class DaishoVirtualTableViewer<T, V extends IColumn<T, V>> extends
		IDaishoTableViewer implements IObjectTypeListener {
	
	private final TableViewer tableViewer;
	private final IDaishoLazyContentProvider<T> contentProvider;

	/**
	 * Latest filter per event source. Entries keyed by Class objects are dropped when a group
	 * filter or an empty contact search arrives. insertFilterChangedEvent fills this map without
	 * reloading.
	 */
	private final HashMap<Object, FilterExpr> filterMap = new HashMap<Object, FilterExpr>();

	/**
	 * Polls every 60 ms until LAG ms have passed since the last selection change. Example: changes
	 * at t=0 and t=200 are delivered no earlier than t=500, and only the event from t=200 is sent.
	 */
	private class MyEventNotifier implements Runnable {

		/*
		 * LAG milliseconds is the amount of delay between updating views and whatnot.
		 * 	All events are stopped up until the last click and LAG milliseconds have passed.
		 */
		private static final long LAG = 300l; 

		public MyEventNotifier() {
		}

		@Override
		public void run() {
			while (System.currentTimeMillis() - timestamp < LAG) {
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Listeners run on the UI thread. Resetting checking there lets a change after this
			// point start a fresh thread.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					checking = false;
					try {
						notify_listeners(checkingEvent);
					} catch (InterruptedException e) {
					}
				}
			});
		}
	};

	/**
	 * Time of the last selection change. It is written by listener and read by the notifier
	 * thread.
	 */
	private long timestamp = 0;
	/**
	 * True while a notifier thread is pending, so further changes only move timestamp and do not
	 * start a second thread.
	 */
	private Boolean checking = false;
	/**
	 * One Runnable is reused for every burst of changes. It is set to null on dispose.
	 */
	private MyEventNotifier notifier = new MyEventNotifier();
	/**
	 * Most recent change, overwritten on each event; earlier events in a burst are never
	 * delivered.
	 */
	protected SelectionChangedEvent checkingEvent;

	/**
	 * Attached to the inner viewer; it never forwards events directly, only through the delayed
	 * notifier.
	 */
	private final ISelectionChangedListener listener = new ISelectionChangedListener() {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			timestamp = System.currentTimeMillis();
			checkingEvent = event;
			if (!checking) {
				/* 
				 * The thread will continue to work until timestamp expires.  So when the 
				 * 	while loop breaks, the checking flag is reset to false. 
				 */
				checking = true;
				new Thread(notifier).start();
			}
		}
	};

	/**
	 * Copy-on-write, so listeners may be added or removed from another callback while
	 * notify_listeners iterates.
	 */
	private List<ISelectionChangedListener> selectionChangedListeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

	/**
	 * @param populate  <code>true</code> if the table should be populated
	 * 			with the total row count on creation.
	 * @param connType the type of database connection to use for table lookups.
	 */
	public DaishoVirtualTableViewer(Composite parent, int style,
			DO_DaishoObjectType type, V columnListType,
			ColumnProvider<T, V> columnProvider, boolean populate, DBConnectionType connType) 
			throws InconsistentTypeException, UnsupportedTypeException,
			DaishoDB_Exception {
		// The caller's style goes to the inner Table, not to this composite; FillLayout makes the
		// table fill it.
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());
		// SWT.VIRTUAL is always added so rows are created on demand through the lazy content
		// provider.
		Table table = new Table(this, style | SWT.VIRTUAL);

		if ((style & SWT.CHECK) == SWT.CHECK) {
			tableViewer = new CheckboxTableViewer(table);
		} else {
			tableViewer = new TableViewer(table);
		}

		// Columns are created before the label provider, which is built from the same column
		// provider.
		if (type != null) {

			contentProvider = ContentProviderFactory.getProvider(tableViewer,
					type, populate, connType);

			if (columnProvider == null) {
				columnProvider = new ColumnProvider<T, V>(columnListType);
			}
			columnProvider.createColumns(tableViewer, contentProvider);

			ITableLabelProvider labelProvider;

			labelProvider = LabelProviderFactory.getLabelProvider(type,
					columnProvider);

			tableViewer.setLabelProvider(labelProvider);
			tableViewer.setContentProvider(contentProvider);
			// Without populate, the item count is not set here.
			if(populate){
				tableViewer.setItemCount(contentProvider.getTotalRows());
			}
		} else {
			// With no type the viewer is disabled and has no content provider, so filterChanged
			// and refresh need a viewer built with a type.
			contentProvider = null;
			table.setEnabled(false);
			setEnabled(false);
		}

		tableViewer.addSelectionChangedListener(listener);

		// Detaches the debounce listener and drops registered listeners when the table goes away.
		table.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {

				tableViewer
						.removeSelectionChangedListener(listener);

				selectionChangedListeners.clear();
				notifier = null;

			}
		});

	}

	public DaishoVirtualTableViewer(Composite parent, int style,
			DO_DaishoObjectType type, V columnListType,
			ColumnProvider<T, V> columnProvider) 
			throws InconsistentTypeException, UnsupportedTypeException,
			DaishoDB_Exception {
		// Populates on creation and takes the connection type from type, so type must not be null
		// here.
		this(parent, style, type, columnListType, columnProvider, true, type.getPagingConnectionType());
	}

	public DaishoVirtualTableViewer(Composite parent, int style)
			throws InconsistentTypeException, UnsupportedTypeException,
			DaishoDB_Exception {
		// Builds an empty, disabled viewer with no columns or content provider.
		this(parent, style, null, null, null, false, null);
	}

	@Override
	protected void checkSubclass() {

	}

	public void attachMenuManger(MenuManager menuManager) {
		Table table = tableViewer.getTable();
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);
	}

	public TableViewer getTableViewer(){
		return tableViewer;
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		tableViewer.getTable().setHeaderVisible(visible);;
	}

	@Override
	public void setLinesVisible(boolean visible) {
		tableViewer.getTable().setLinesVisible(visible);;	
	}
	
	

	

	/**
	 * Builds one event from the incoming filter and the stored per-source filters, then hands it
	 * to the content provider.
	 */
	@Override
	public void filterChanged(FilterChangedEvent event) {
		DO_Contact contact = null;
		Object eventSource = event.getSource();
		FilterExpr eventFilter = event.getFilter();
		FilterChangedEvent newEvent = null;

		// Group filter: entries keyed by Class objects are removed and the event passes through
		// unchanged; the group filter itself is not stored.
		if ((event.getFilter() instanceof MultiPartFilterExpression)
				&& ((MultiPartFilterExpression) event.getFilter()).getId()
						.equals(FilterExpr.E_Filter_Key.CONTACTLIST_GROUPFILTER)) {
			Set<Entry<Object, FilterExpr>> set = filterMap.entrySet();
			Iterator<Entry<Object, FilterExpr>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<Object, FilterExpr> entry = iterator.next();
				Object o = entry.getKey();
				if (o instanceof Class<?>) {
					iterator.remove();
				}

			}

			newEvent = event;

		} else if ((event.getFilter() instanceof MultiPartFilterExpression)
				&& ((MultiPartFilterExpression) event.getFilter()).getId()
						.equals(FilterExpr.E_Filter_Key.CONTACT_SEARCH)) {
			// Contact search with no search expression inside: Class-keyed entries are cleared and
			// the remaining plain filters are ANDed into a new event with this viewer as source,
			// or with a null filter if there are none.
			MultiPartFilterExpression mpfe = (MultiPartFilterExpression) event
					.getFilter();
			if (mpfe
					.getFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH) == null) {
				Set<Entry<Object, FilterExpr>> set = filterMap.entrySet();
				Iterator<Entry<Object, FilterExpr>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<Object, FilterExpr> entry = iterator.next();
					Object o = entry.getKey();
					if (o instanceof Class<?>) {
						iterator.remove();
					}

				}
				FilterExpr combinedFilters = null;
				for (FilterExpr filter : filterMap.values()) {
					if (!(filter instanceof MultiPartFilterExpression)) {

						// The chain starts from null, so filters A and B give ((null AND A) AND
						// B).
						combinedFilters = new FilterComposition(combinedFilters,
								E_LogOp.AND, filter);
						combinedFilters.getExpression();
					}

				}
				newEvent = new FilterChangedEvent(this, combinedFilters);
			} else {
				// Search present: the stored plain filters are ANDed, placed under the CONTACT key
				// inside the search expression, and the search is remembered for its source.
				newEvent = event;
				FilterExpr combinedFilters = null;
				for (FilterExpr filter : filterMap.values()) {
					if (!(filter instanceof MultiPartFilterExpression)) {

						combinedFilters = new FilterComposition(combinedFilters,
								E_LogOp.AND, filter);
					}

				}
				if (combinedFilters != null) {

					mpfe.putFilterExpression(
							FilterExpr.E_Filter_Key.CONTACT,
							combinedFilters);

				}

				filterMap.put(eventSource, eventFilter);

			}

		} else {
			// Any other filter is stored first. A single stored filter passes through; otherwise
			// all stored values are walked in HashMap order and merged.
			filterMap.put(eventSource, eventFilter);

			if (filterMap.size() != 1) {
				FilterExpr combinedFilters = null;

				for (FilterExpr filter : filterMap.values()) {
					if (filter instanceof MultiPartFilterExpression) {
						MultiPartFilterExpression multi = (MultiPartFilterExpression) filter;

						if (multi
								.getId()
								.equals(FilterExpr.E_Filter_Key.ACTION_CONTACT_FILTER)) {
							// An action contact filter copies its contact onto filters merged so
							// far and keeps the event's action state. If it comes first, it
							// becomes the base.
							if (combinedFilters != null) {

								contact = (DO_Contact) multi
										.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT);
								combinedFilters
										.putSupportingObject(
												FilterExpr.E_Filter_Key.CONTACT,
												contact);
								newEvent = new FilterChangedEvent(this,
										combinedFilters, event.getStartDate(),
										event.getEndDate(), event
												.showOverdueEvents(), event
												.getActionState()); 

							} else {
								combinedFilters = multi;
								newEvent = new FilterChangedEvent(this, multi,
										event.getStartDate(),
										event.getEndDate(),
										event.showOverdueEvents());
							}

						} else if (multi
								.getId()
								.equals(FilterExpr.E_Filter_Key.HISTORY_CONTACT_FILTER)) {

							if (combinedFilters != null) {

								contact = (DO_Contact) multi
										.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT);
								combinedFilters
										.putSupportingObject(
												FilterExpr.E_Filter_Key.CONTACT,
												contact);
								newEvent = new FilterChangedEvent(this,
										combinedFilters, event.getStartDate(),
										event.getEndDate(), event
												.showOverdueEvents());

							} else {
								combinedFilters = multi;

								newEvent = new FilterChangedEvent(this, multi,
										event.getStartDate(),
										event.getEndDate(),
										event.showOverdueEvents());
							}

						} else if (multi.getId().equals(
								FilterExpr.E_Filter_Key.CONTACT_SEARCH)) {
							// A stored contact search with an expression absorbs the incoming
							// filter under CONTACT and ends the walk.
							if (multi
									.getFilterExpression(FilterExpr.E_Filter_Key.CONTACT_SEARCH) == null) {
								newEvent = event;

							} else {
								multi.putFilterExpression(
										FilterExpr.E_Filter_Key.CONTACT,
										event.getFilter());
								newEvent = new FilterChangedEvent(this, multi);
								break;
							}

						}

					} else {
						// A plain filter after a multipart base replaces the base but carries over
						// its contact; otherwise it is ANDed on.
						if (combinedFilters != null
								&& combinedFilters instanceof MultiPartFilterExpression) {
							MultiPartFilterExpression multi = (MultiPartFilterExpression) combinedFilters;
							contact = (DO_Contact) multi
									.getSupportingObject(FilterExpr.E_Filter_Key.CONTACT);
							combinedFilters = filter;
							combinedFilters.putSupportingObject(
									FilterExpr.E_Filter_Key.CONTACT, contact);

						} else {

							combinedFilters = new FilterComposition(
									combinedFilters, E_LogOp.AND, filter);
						}
						newEvent = new FilterChangedEvent(this,
								combinedFilters, event.getStartDate(),
								event.getEndDate(), event.showOverdueEvents());

					}

				}
			} else {
				newEvent = event;
			}
		}

		contentProvider.filterChanged(newEvent);

	}

	@Override
	public void addDoubleClickListener(IDoubleClickListener listener) {
		tableViewer.addDoubleClickListener(listener);
	}

	@Override
	public void removeDoubleClickListener(IDoubleClickListener listener) {
		tableViewer.removeDoubleClickListener(listener);

	}

	/**
	 * Null is rejected and a listener already present is not added again. Listeners here hear only
	 * the delayed events.
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		if (!selectionChangedListeners.contains(listener))
			selectionChangedListeners.add(listener);

	}

	@Override
	public ISelection getSelection() {
		return tableViewer.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		// The second argument reveals the selected row.
		tableViewer.setSelection(selection, true);
	}

	/**
	 * Clamps the index into the rows. Example: with 10 rows, 12 becomes 9 and -3 becomes 0.
	 * Nothing happens when the table is empty.
	 */
	public void setSelection(int selectionIndex) {

		if (tableViewer.getTable().getItemCount() > 0) {
			int max = tableViewer.getTable().getItemCount();
			int i = selectionIndex;
			if (selectionIndex >= max) {
				i = max - 1;
			}
			
			if (selectionIndex < 0) {
				i = 0;
			}
			

			TableItem item = tableViewer.getTable().getItem(i);
			Object obj = item.getData();

			// A virtual row not yet loaded has no data, so the provider is asked to fill that row
			// and the item is read again.
			if (obj == null) {

				((IDaishoLazyContentProvider<?>) tableViewer
						.getContentProvider()).updateElement(i);
				item = tableViewer.getTable().getItem(i);
				obj = item.getData();
			}

			ISelection selection;
			if (obj != null) {
				selection = new StructuredSelection(obj);
			} else {
				selection = StructuredSelection.EMPTY;
			}
			setSelection(selection);

		}
	}

	public int getSelectionIndex() {
		return tableViewer.getTable().getSelectionIndex();
	}

	public int[] getSelectionIndices() {
		return tableViewer.getTable().getSelectionIndices();
	}

	/**
	 * The selection index is -1 when nothing is selected, so this is then true only for an empty
	 * table. Example: with 5 rows and index 4 it is true.
	 */
	public boolean isLastSelected() {
		int itemCount = tableViewer.getTable().getItemCount();
		int currentSelectionIndex = tableViewer.getTable().getSelectionIndex();
		if (itemCount == currentSelectionIndex + 1) {
			return true;
		}
		return false;
	}

	public boolean isFirstSelected() {
		if (tableViewer.getTable().getSelectionIndex() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Goes through setSelection(int), which clamps and loads the row.
	 */
	public void next() {
		if (!isLastSelected()) {
			int index = tableViewer.getTable().getSelectionIndex();
			index++;
			setSelection(index);
		}
	}

	/**
	 * With no selection the index becomes -2, which setSelection(int) clamps to 0.
	 */
	public void previous() {
		if (!isFirstSelected()) {
			int index = tableViewer.getTable().getSelectionIndex();
			index--;
			setSelection(index);
		}
	}

	/**
	 * Reloads through the content provider; database errors are printed and not rethrown.
	 */
	public void refresh() {
		 try {
			 contentProvider.refresh(null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread from the notifier and passes the same event to each registered
	 * listener.
	 */
	private void notify_listeners(SelectionChangedEvent currentEvent)
			throws InterruptedException {

		Iterator<ISelectionChangedListener> it = selectionChangedListeners
				.iterator();
		while (it.hasNext()) {
			ISelectionChangedListener listener = it.next();
			if (listener != null) {
				listener.selectionChanged(currentEvent);
			} else {
				it.remove();
			}
		}
	}

	/**
	 * Replaces the input with an empty list and refreshes the viewer.
	 */
	public void clearAll() {
		tableViewer.setInput(new ArrayList<T>());
		tableViewer.refresh();
	}

	/**
	 * Forwarded with a null id rather than the given one.
	 */
	@Override
	public void postStore_bulkModified(Long id) {
		if(contentProvider instanceof IObjectTypeListener){
			((IObjectTypeListener) contentProvider).postStore_bulkModified(null);
		}
	}
	
	/**
	 * The pre-store hooks do nothing; only the post-store hooks reach the content provider.
	 */
	public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		// Required by IObjectTypeListener
		
	}

	@Override
	public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
		// Required by IObjectTypeListener
		
	}

	@Override
	public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
		// Required by IObjectTypeListener
		
	}

	/**
	 * Records the filter so that a later filterChanged merges it, without reloading now.
	 */
	public void insertFilterChangedEvent(FilterChangedEvent event) {
		if (event != null) {
			filterMap.put(event.getSource(), event.getFilter());
		}		
	}
	
	

	@Override
	public void postStore_created(Long id,
			List<? extends DO_DaishoObject> createdObjectslist) {
		if(contentProvider instanceof IObjectTypeListener){
			((IObjectTypeListener) contentProvider).postStore_created(id,createdObjectslist);
		}
	}

	@Override
	public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
		// After the provider drops the deleted rows, the current selection is applied again, which
		// passes through the delayed notification.
		if(contentProvider instanceof IObjectTypeListener){
			((IObjectTypeListener) contentProvider).postStore_deleted(id, deletedObjectsList);
			ISelection selection = tableViewer.getSelection();
			tableViewer.setSelection(selection);
		}		
	}

	@Override
	public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
		if(contentProvider instanceof IObjectTypeListener){
			((IObjectTypeListener) contentProvider).postStore_updated(id, updatedObjectsList);
		}	
	}

	public IDaishoLazyContentProvider<T> getContentProvider() {
		return contentProvider;
	}

	/**
	 * Removes the element from the viewer only.
	 */
	public void remove(Object item) {
		tableViewer.remove(item);
		
	}
	
	

}

package com.miberex.daisho.gui.tables.content;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Class that acts as content provider for lazyfilter tables
 * 
 * It forms a layer of indirection between a table (gui) and an underlying filtermapper (logics)
 * 
 *
 */
public abstract class AbstractLazyContentProvider<T, U extends DO_DaishoObjectType>
		implements IDaishoLazyContentProvider<T>,
		IObjectTypeListener {
	protected final static Logger log = Logger
			.getLogger(AbstractLazyContentProvider.class);

	/**
	 * the table to populate
	 */
	protected final TableViewer tableViewer;

	
	/**
	 * the filter mapper to get data from
	 */
	private final DCP_LazyFilterMapper lazyFilterMapper;
	
	/**
	 * the object handler this content provider is for
	 */
	private final DH_DaishoObjectHandler objectHandler;

	/**
	 * optional extra filter on the fly
	 */
	protected IContentProviderFilter contentProviderFilter;

	/**
	 * every store operation has a unique eventID
	 * 
	 * <code>previousEventID</code> keeps track   
	 * of the last time a notification was received; 
	 * this allows to respond to interprocess 
	 * notifications faster, after which the same notification 
	 * may be received from the interprocess notifier
	 */
	protected Long previousEventID = -1L;

	/**
	 * a "row" object that must be selected after reload
	 */
	private DO_DaishoObject objectToSelect=null;

	private ISelection oldSelection = null;

	/**
	 * Constructor that populates the table immediately, using the paging connection type of the object type
	 * @param tableViewer
	 * @param objectType
	 * @param order
	 * @param filterExpr
	 * @throws DaishoDB_Exception
	 */
	protected AbstractLazyContentProvider( final TableViewer tableViewer, U objectType, IConcreteOrder order, FilterExpr filterExpr)
	throws DaishoDB_Exception
	{
		// Uses the object type's paging connection and populates at once.
		this(tableViewer, objectType, order, filterExpr, true, objectType.getPagingConnectionType());
	}

	/**
	 * Constructor without order or filterExpr; populates the table immediately
	 * @param tableViewer
	 * @param objectType
	 * @throws DaishoDB_Exception
	 */
	public AbstractLazyContentProvider( final TableViewer tableViewer, final U objectType)
	throws DaishoDB_Exception
	{
		this(tableViewer, objectType, null, null);
	}
	
	/**
	 * Creates the filter mapper, optionally populates the table
	 * and registers as listener on the object handler
	 * 
	 * @param tableViewer
	 * @param objectType
	 * @param order
	 * @param filterExpr
	 * @param populate
	 * @param connType
	 * @throws DaishoDB_Exception
	 */
	public AbstractLazyContentProvider(TableViewer tableViewer, U objectType, IConcreteOrder order,
			FilterExpr filterExpr, final boolean populate, DBConnectionType connType) throws DaishoDB_Exception {
		this.tableViewer = tableViewer;
		objectHandler = objectType.getHandler();
		// Rows are rebuilt as new objects on each fetch, so selection must compare by object
		// identity instead of reference.
		tableViewer.setComparer(new DaishoTableComparer());
		lazyFilterMapper = new DCP_LazyFilterMapper(order, filterExpr, connType, objectHandler);
		
		if ( populate ) {
			// reload sets the item count first; refresh then redraws the rows against that count.
			reload();
			refresh(null);

			// Checked because select(0) on an empty table has nothing to pick.
			if (tableViewer.getTable().getItemCount() > 0) {
				/**
				 * Make sure that the first record is selected when opening a table
				 */
				tableViewer.getTable().select(0);
			}
		}
		// Registered last, so store events cannot reach a provider whose mapper is not yet built.
		objectHandler.addObjectTypeListener(this);

	}

	
	/**
	 * gets the DCP_LazyFilterMapper that hides the basic lazy filterable mapped list
	 * 
	 * @return a LazyFilterMapper
	 */
	public DCP_LazyFilterMapper getLazyFilterMapper() {
		return lazyFilterMapper;
	}

	@Override
	public int getTotalRows() {
		return lazyFilterMapper.getTotalRows();
	}

	/**
	 * all sorting is DB specific, so the method 
	 * has to be implemented for each column separately
	 */
	@Override
	public abstract void sortColumn(T colObj, Order order);

	public void sort(IConcreteOrder order) throws DaishoDB_Exception {
		lazyFilterMapper.setOrder(order);
		// Setting the order alone does nothing visible; the page handler must be reopened with it.
		reload();
		refresh(null);
	}
	
	@Override
	public void filter(FilterExpr filter) throws DaishoDB_Exception{
		lazyFilterMapper.setFilter(filter);
		reload();
		refresh(null);
	}
	@Override
	public void filterChanged(FilterChangedEvent event){
		try {
			filter(event.getFilter());
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void clear() throws DaishoDB_Exception {
		// Both DB filter and order are dropped; the on-the-fly content provider filter is kept.
		lazyFilterMapper.setFilter(null);
		lazyFilterMapper.setOrder(null);
		reload();
		refresh(null);
	}


	/**
	 * Reload all objects from DB 
	 */
	protected void reload() {
		// The selection is read before the reload, since a lazy viewer reads it by row. The rows are
		// dropped and the selection is found again, since a cleared virtual row keeps the object it
		// showed: the selection would stay in its old row, which may now hold another object.
		ISelection selection = tableViewer.getSelection();
		lazyFilterMapper.reload();
		int totalRows = getTotalRows();
		// A lazy viewer only asks updateElement for indexes below this count.
		tableViewer.setItemCount(0);
		tableViewer.setItemCount(totalRows);
		if (!selection.isEmpty())
			tableViewer.setSelection(selection);

	}
	
	@Override
	public void refresh(DO_DaishoObject daishoObj) {
		this.objectToSelect = daishoObj;
		// Pushes the object's new state into its row before the full refresh.
		if (objectToSelect != null ) tableViewer.update(objectToSelect, null);
		tableViewer.refresh(true, true);
	}

	/**
	 * Supplies the table row at the given index, unless the viewer is busy.
	 * If no object is found there, the item count is reset.
	 */
	@Override
	public void updateElement(int index) {
		// While busy, the request is skipped and the row stays unfilled.
		if (!tableViewer.isBusy()) {
			/**
			 * get the object from the DCP_LazyFilterMapper, which reads it
			 * through its page handler
			 */
			Object object = getObject(index);
			if (object == null) {
				// No object means the row count shrank, typically through local filtering, so the
				// count is read again.
				resetItemCount();
			}
			else {
				tableViewer.replace(object, index);
			}
		}
	}

	/**
	 * Reset item count in display thread
	 */
	private void resetItemCount() {
		// Deferred so the count is not changed in the middle of the viewer's own update.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				int totalRows = getTotalRows();
				tableViewer.setItemCount(totalRows);
			}
		});
	}

	/**
	 * Get the object at index position index; uses the pageHandler in lazyFilterMapper
	 * @param index
	 * @return the object, or <code>null</code> if there is none
	 */
	private Object getObject(int index) {
		// Index is not below the total here; the mapper checks the real bound again.
		if (index <= getTotalRows()) {
			return lazyFilterMapper.getFilteredObject(index);
		}
		return null;
	}

	@Override
	public void postStore_bulkModified(Long id) {
		this.oldSelection = tableViewer.getSelection();
		// Same event id seen twice is reloaded only once.
		if (!Objects.equals(id, previousEventID)) {
			previousEventID = id;
			reload();
			refresh(null);
		}
	}

	public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
	}

	@Override
	public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		if (!Objects.equals(id, previousEventID)) {
			postStore_bulkModified(id);
		}
	}

	@Override
	public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
		if (!Objects.equals(id, previousEventID)) {
			// Passes the event id, so a later delivery of the same event is skipped.
			postStore_bulkModified(id);
		}
	}

	@Override
	public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
		if (!Objects.equals(id, previousEventID)) {
			postStore_bulkModified(id);
		}

	}

	public void preStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectList) {

	}

	public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
	}



	@Override
	protected void finalize() throws Throwable {
		// stop listening for object type changes
		objectHandler.removeObjectTypeListener(this);
		super.finalize();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}
	
	@Override
	public void setContentProviderFilter(IContentProviderFilter filter) {
		this.contentProviderFilter = filter;
		// Clears the mapper's exclusions, as the new filter may hide other rows.
		this.lazyFilterMapper.setContentProviderFilter(filter);
	}

	public void dispose ()
	{
		// Releases the page handler; the listener is removed too so store events stop coming.
		this.lazyFilterMapper.close();
		objectHandler.removeObjectTypeListener(this);
	}

}

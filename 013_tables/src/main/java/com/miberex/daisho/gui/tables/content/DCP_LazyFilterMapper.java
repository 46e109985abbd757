package com.miberex.daisho.gui.tables.content;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.IPageHandler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.SQLException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * Class that maps a number of logically selected (filtered) index positions
 * "d" to the actual index positions "a" in a result list. 
 * For example, select all from the list <i>(a,b,c,d,e)</i> 
 * where element b has been deleted since the selection was "active"
 * returns <i>(c,d,e)</i>, meaning we need to map 1 -> 2, 2 -> 3 and 3 -> 4, 
 * i.e. mod = 1.
 * 
 * Data structure used is a treemap
 * <b>mod</b> -> a :
 * 
 * 1->2;
 * 2->3;
 * 3->4; 
 * 
 */
public class DCP_LazyFilterMapper {

	private static final Logger log = Logger.getLogger(DCP_LazyFilterMapper.class);
	
	/**
	 * constant defined on creation; fetch size to fetch from DB
	 */
	private static final int pageSizeHint = 50;

	/**
	 * maps a logical index position to the number of
	 * excluded rows at that position
	 */
	private final TreeMap<Integer, Integer> exclude;
	
	/**
	 * the handler that opens page handlers for its object type
	 */
	private final DH_DaishoObjectHandler objectHandler;
	
	/**
	 * for accessing Daisho objects 
	 */
	private IPageHandler<Object> pageHandler;
	
	/**
	 * the connection type in Daisho nomenclature
	 */
	private final DBConnectionType connType;

	/**
	 * an extra, on the fly filter, which is meant to not hit the DB
	 * 
	 */
	private IContentProviderFilter contentProviderfilter;


	/**
	 * A concrete view into the DB. 
	 * <code>order</code> contains the information 
	 * for ordering the view
	 */
	private IConcreteOrder order = null;
	
	/**
	 * keeps track of the boolean expression of the current filter
	 */
	private FilterExpr filterExpr = null;
	
	/**
	 * semaphore guarding reloads against concurrent reads
	 */
	private final Semaphore reloadSemaphore = new Semaphore(1);

	/**
	 * Exclusion variable.
	 */
	private boolean bLoading = false;

	/**
	 * Creates a new <code>DCP_LazyFilterMapper</code> object.
	 * 
	 * @param connType
	 *            the connection type
	 * @param objectHandler
	 *            the handler for a certain type of objects (users, groups etc)
	 */
	public DCP_LazyFilterMapper(DBConnectionType connType, DH_DaishoObjectHandler objectHandler)
	{
		this(null, null, connType, objectHandler); 
	}
			
	/**
	 * Creates a new <code>DCP_LazyFilterMapper</code> object.
	 * 
	 * @param order
	 *            ordering of the result out of the handler
	 * @param filterExpr
	 *            predicate for selecting objects out of the handler
	 * @param connType
	 *            the connection type
	 * @param objectHandler
	 *            the handler for a certain type of objects (users, groups etc)
	 */
	public DCP_LazyFilterMapper(IConcreteOrder order, FilterExpr filterExpr, DBConnectionType connType,
			DH_DaishoObjectHandler objectHandler) {
		this.connType = connType;
		this.filterExpr = filterExpr;
		this.order = order;
		this.objectHandler = objectHandler;
		this.exclude = new TreeMap<Integer, Integer>();
	}

	public int getTotalRows() {
		// Every hidden row counts, so the stored counts of all positions are added up.
		int excluded = 0;
		for (Integer count : exclude.values()) {
			excluded += count;
		}
		return pageHandler.getTotalRows() - excluded;
	}


	/**
	 * set the content provider filter and reset the exclusions
	 * 
	 * @param filter
	 *            the filter to set
	 */
	public void setContentProviderFilter(IContentProviderFilter filter) {
		this.contentProviderfilter = filter;
		reset();
	}

	public void setOrder(IConcreteOrder order) {
		this.order = order;
	}

	public void setFilter(FilterExpr filter) {
		this.filterExpr = filter;
	}

	private void reset() {
		try {
			this.exclude.clear();
			if (pageHandler != null) {
				// Rewinds the cursor so paging restarts at the top.
				pageHandler.absolute(0);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * close the page handler and reset the exclusions
	 */
	public void close() {
		if (pageHandler != null) {
			objectHandler.closePageHandler(pageHandler);
			reset();
		}
	}

	/**
	 * <code>getFilteredObject</code> 
	 * get a filtered "logical" object from the page handler
	 * 
	 * @param index
	 * @return filtered object
	 */
	public Object getFilteredObject(int index) {
		try {
			/**
			 * ensure thread safety - class is not thread safe in the
			 * "inbetween period" while the object mgmt is being performed
			 */
			reloadSemaphore.acquire();
			// Turns the logical index into a position in the underlying result, skipping rows
			// already excluded.
			Integer modIndex = adjustIndex(index);
			if (modIndex < pageHandler.getTotalRows()) {
				pageHandler.absolute(modIndex);

				Pair<Integer, Object> pair = pageHandler.getNext();
				while (pair != null) {
					Object object = pair.getE2();
					if (contentProviderfilter == null || contentProviderfilter.showObject(object)) {
						return object;
					}
					// Hidden rows pile up at the logical index being read, so later lookups
					// skip them without rechecking.
					excludePosition(index);
					pair = pageHandler.getNext();
				}
			}
			// Also reached when the cursor ends before any row passes the filter.
			return null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		} /**
		 * in case of exceptions, make sure that the semaphore is released
		 */
		finally {
			reloadSemaphore.release();
		}

	}

	/**
	 * <code>excludePosition</code> 
	 * exclude the index position from the listing
	 * 
	 * @param currentPosition
	 *            a value of type 'int'
	 */
	public void excludePosition(int currentPosition) {
		if (exclude.containsKey(currentPosition)) {
			Integer newVal = exclude.get(currentPosition);
			// Several hidden rows in a row pile up under one position, e.g. two skips at 3 store
			// 3->2.
			exclude.put(currentPosition, ++newVal);
		} else {
			exclude.put(currentPosition, 1);
		}
	}

	/**
	 * <code>adjustIndex</code> method adjusts an index by adding up all the
	 * positions that should be skipped, and adds those positions to the index
	 * (which is the postion which wants to be accessed in the original list of filtered values)
	 * 
	 * @param index
	 * @return a <code>Integer</code> value
	 */
	private Integer adjustIndex(int index) {
		// Only positions before index count; with exclusions {1->1, 3->2}, index 4 becomes 4+1+2 =
		// 7.
		SortedMap<Integer, Integer> headMap = exclude.headMap(index);
		Integer numOfDeletes = 0;
		for (Integer delAtPosition : headMap.values()) {
			numOfDeletes += delAtPosition;
		}
		Integer modIndex = index + numOfDeletes;
		// Rows hidden at this very position are skipped as well.
		if (exclude.containsKey(index)) {
			modIndex += exclude.get(index);
		}
		return modIndex;
	}

	/**
	 * <code>reload</code> method performs a reload operation when the lazy loading table content 
	 * needs to be repopulated
	 */
	public void reload() {
		// If a read or another reload holds the semaphore, this reload is skipped, not queued.
		if (reloadSemaphore.tryAcquire() && !bLoading) {
			this.exclude.clear();
			try {
				bLoading = true;
				if (pageHandler != null) {
					// close() also calls reset, which uses the old handler before it is replaced.
					close();
				}
				// Opened with the current filter and order, so setFilter and setOrder only take
				// effect here.
				pageHandler = objectHandler.openPageHandler(objectHandler.getType(), this.filterExpr, this.order, pageSizeHint,
						connType);
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			} finally {
				bLoading = false;
				reloadSemaphore.release();
			}
		}

	}
}

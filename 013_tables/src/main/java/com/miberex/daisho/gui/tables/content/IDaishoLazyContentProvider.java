package com.miberex.daisho.gui.tables.content;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Lazy provider that can also filter on the DB, filter locally, refresh and count rows.
 */
public interface IDaishoLazyContentProvider<T> extends ISortableLazyContentProvider<T> {

	public void filter(FilterExpr filter) throws DaishoDB_Exception;
	
	public void clear() throws DaishoDB_Exception;
	
	/**
	 * A non-null object has its own row updated before the whole table is redrawn.
	 */
	public void refresh(DO_DaishoObject daishoObj) throws DaishoDB_Exception;

	/**
	 * Row count after local exclusions.
	 */
	public int getTotalRows();
	
	public void filterChanged(FilterChangedEvent event);
	
	/**
	 * implement this filter to do local, non-DB filtering. 
	 * The filter only checks if an object shall be shown or not.
	 * 
	 * @param contentProviderFilter
	 */
	public void setContentProviderFilter(IContentProviderFilter contentProviderFilter);
	
	
}

/*
 * Callback through which a filter widget passes each filter change to the widgets that combine or
 * show the filtered data.
 */
package com.miberex.daisho.gui_core.filters;

public interface IFilterChangedListener {

	public void filterChanged(FilterChangedEvent event);
}

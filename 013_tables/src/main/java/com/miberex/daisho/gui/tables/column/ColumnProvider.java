/*
 * Builds the SWT columns of a table from an ordered list of column definitions. createColumns
 * creates one TableColumn per definition, in list order, and copies its header text, alignment,
 * width and resize and move flags. It adds a sort listener when a content provider is given and
 * the definition is sortable, and it adds a header image or tooltip for definitions that implement
 * those interfaces. Each definition and its widget are recorded in a map, which stays null until
 * createColumns runs.
 */
package com.miberex.daisho.gui.tables.column;

import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.daisho.gui.tables.sort.TableSortSelectionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ColumnProvider<T, V extends IColumn<T, V>> {

	
	/**
	 * add appends to this same list object, so the list passed in, or the one returned by
	 * getAllColumns, is changed too.
	 */
	protected final List<V> columns;
	private Map<V, TableColumn> columnMap = null;

	
	public  ColumnProvider(List<V> columns)
	{
		this.columns = columns;
	}
	
	public ColumnProvider(V firstColumn)
	{
		this.columns = firstColumn.getAllColumns();
	}

	public void add(V column)
	{
		columns.add(column);
	}
	
	public V getColumn(int columnIndex)
	{
		return columns.get(columnIndex);
	}
	
	public void createColumns(TableViewer tableViewer, ISortableLazyContentProvider<T> listener) {
		// Each call replaces the map, so entries from an earlier call are dropped even though
		// those columns stay in the table.
		columnMap = new HashMap<V,TableColumn>();
		
		Table table = tableViewer.getTable();
		for (V columndef : columns)
		{
		    TableColumn column = new TableColumn(table, SWT.NONE);
		    column.setText(columndef.getName());
		    column.setAlignment(columndef.getAlignment().getSWTCode());
		   
		    column.setWidth(columndef.getWidth());
		    column.setResizable(columndef.getResizable());
		    column.setMoveable(columndef.getMoveable());
		    
		    // The one-argument overload passes null here, so its columns get no sort listener.
		    if (listener!=null && columndef.isSortable())
		    {
		    	new TableSortSelectionListener<T>(tableViewer, column, listener, columndef.getColumn());
		    }
		    /** if the column implements a certain interface (IColumnWithImage),
		        show an image as well next to the text of the column header
		    */
		    if (columndef instanceof IColumnWithImage<?,?>)
		    {
		    	IColumnWithImage<?,?> imagecol = (IColumnWithImage<?,?>)columndef;
		    	String pluginId = imagecol.getPluginId();
		    	String imgurl = imagecol.getImageLocation();
		    	if (pluginId != null && imgurl != null)
		    	{
		    		// If this gives a null descriptor, the header keeps only its text.
		    		ImageDescriptor imagedescr = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId,imgurl);
					if (imagedescr!=null){
						final Image image= imagedescr.createImage();
						column.setImage(image);
						// The image is freed when the column is disposed, since an SWT Image holds
						// resources that garbage collection does not release.
						column.addDisposeListener(new DisposeListener() {
							public void widgetDisposed(DisposeEvent e) {
								image.dispose();
							}
						});
					}		    		
		    	}
		    }
		    
		    
		    
		    /** if the column implements a certain interface (IColumnWithTooltip),
		        show a tooltip as well next to the text of the column header
		    */
		    if (columndef instanceof IColumnWithTooltip<?,?>)
		    {
		    	IColumnWithTooltip<?,?> tooltipcol = (IColumnWithTooltip<?,?>)columndef;
		    	String tt = tooltipcol.getTooltip();
		    	if (tt != null)
		    	{
		    		column.setToolTipText(tt);
		    	}
		    }
		    // Keys follow the definition's equals and hashCode, so two equal definitions leave
		    // only the later column in the map.
		    columnMap.put(columndef, column);
		}



	}
	
	public void createColumns(TableViewer tableViewer) {
		createColumns(tableViewer, null);
	}
	
	/**
	 * Returns null until createColumns has been called.
	 */
	public Map<V, TableColumn> getColumnMap() {
		return columnMap;
	}

	
}

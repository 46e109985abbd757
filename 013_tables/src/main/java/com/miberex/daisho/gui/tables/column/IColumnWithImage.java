/*
 * Column definition whose header also shows an image loaded from a plugin.
 */
package com.miberex.daisho.gui.tables.column;

public interface IColumnWithImage<T,V extends IColumn<T,V>> extends IColumn<T,V> {

	public String getPluginId();
	
	public String getImageLocation();
}

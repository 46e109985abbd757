/*
 * Column definition whose header gets its tooltip text when that text is not null.
 */
package com.miberex.daisho.gui.tables.column;

public interface IColumnWithTooltip<T,V extends IColumn<T,V>> extends IColumn<T,V> {

	public String getTooltip();
	
}

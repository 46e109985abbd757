/*
 * Describes one table column for ColumnProvider. V is the implementing type itself, so
 * getAllColumns returns the full list of definitions. Align carries the SWT alignment constant to
 * apply.
 */
package com.miberex.daisho.gui.tables.column;

import java.util.List;

import org.eclipse.swt.SWT;

public interface IColumn<T, V extends IColumn<T, V> > {

	public enum Align 
	{
		
		LEFT(SWT.LEFT), CENTER(SWT.CENTER), RIGHT(SWT.RIGHT);
		
		private final int code;

		private Align(int code)
		{
			this.code = code;
		}
		
		public int getSWTCode()
		{
			return this.code;
		}
		
	}

	String getName();

	Align getAlignment();

	int getWidth();

	boolean getResizable();

	boolean getMoveable();

	boolean isSortable();

	T getColumn();

	List<V> getAllColumns();
	
	
	
}

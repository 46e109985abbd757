/*
 * Lazy content provider that can sort by a given column. Order ties ascending and descending to
 * the SWT.UP and SWT.DOWN codes.
 */
package com.miberex.daisho.gui.tables.content;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.swt.SWT;

public interface ISortableLazyContentProvider<T> extends ILazyContentProvider {

	public enum Order
	{
		
		ASC(SWT.UP), DESC(SWT.DOWN);
		
		private final int code;

		private Order(int code)
		{
			this.code = code;
		}
		
		public int getSWTCode()
		{
			return this.code;
		}
		
	}

	void sortColumn(T Column, Order order) ;
}

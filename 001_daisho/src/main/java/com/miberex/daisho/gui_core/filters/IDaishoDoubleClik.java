/*
 * Lets a widget offer double-click listener registration, which DW_SimpleMailAddressTable forwards
 * to its table viewer.
 */
package com.miberex.daisho.gui_core.filters;

import org.eclipse.jface.viewers.IDoubleClickListener;

public interface IDaishoDoubleClik {
	
	public void addDoubleClickListener(IDoubleClickListener listener);
	
	public void removeDoubleClickListener(IDoubleClickListener listener);
}

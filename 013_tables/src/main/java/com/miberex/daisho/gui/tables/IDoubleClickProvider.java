/*
 * Contract for widgets that add and remove JFace double-click listeners.
 */
package com.miberex.daisho.gui.tables;

import org.eclipse.jface.viewers.IDoubleClickListener;

public interface IDoubleClickProvider {
	
	void addDoubleClickListener(IDoubleClickListener listener);
	void removeDoubleClickListener(IDoubleClickListener listener);

}

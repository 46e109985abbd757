/*
 * Implemented by a menu that hosts the context submenu: it supplies the menu to search and builds
 * one listener per context position.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.business.obj.DO_Context;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;

public interface IContextSubMenu {
	public MenuManager getContextMenu();
	public SelectionAdapter getNewSelectionAdapter(int ctxId, DO_Context context);
}

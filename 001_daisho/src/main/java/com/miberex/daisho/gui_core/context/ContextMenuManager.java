/*
 * Builds the table's pop-up menu with a new entry followed by an edit entry, each action calling
 * createContext or editContext on the given ContextListViewer.
 */
package com.miberex.daisho.gui_core.context;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;

public class ContextMenuManager extends MenuManager {

	public ContextMenuManager(final ContextListViewer contextViewer) {
		
		Action editContextAction = new Action() {
			@Override
			public void run() {				
				contextViewer.editContext();
			}
		};
		editContextAction.setText(Messages.getString("ContextMenuManager.0")); //$NON-NLS-1$
		
		Action newContextAction = new Action () {
			@Override
			public void run () {
				contextViewer.createContext();
				
			}
		};
		newContextAction.setText(Messages.getString("ContextMenuManager.1")); //$NON-NLS-1$
		// The order of add calls sets the menu order, so new appears above edit.
		add(newContextAction);
		
		add (editContextAction);
	}
	
	
}

package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.table.ActionDelete;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes the calendar entry selected in the active week view.
 */
public class DeleteFromGUI extends Action {

	@Override
	public void run() {
		// Deletes whatever the GuiElementBroker holds as selected. Any dialog it opens is parented
		// to the active window's shell.
		ActionDelete.deleteActionFromGuiElementBroker(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
}

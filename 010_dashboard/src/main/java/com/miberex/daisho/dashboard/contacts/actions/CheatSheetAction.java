package com.miberex.daisho.dashboard.contacts.actions;

import com.miberex.daisho.dashboard.Activator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

/**
 * Opens the cheat sheet that shows how to create a contact group and fill it, for a dashboard with
 * no groups yet.
 */
public class CheatSheetAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Bundle id plus a suffix. It must equal the id under which the cheat sheet is declared.
	 */
	public static final String CHEAT_SHEET_ID = Activator.PLUGIN_ID + ".groupsCheatSheet"; //$NON-NLS-1$

	public void run(IAction action) {
		new OpenCheatSheetAction(CHEAT_SHEET_ID).run();
	}

	/**
	 * The delegate keeps no state, so selection changes, init and dispose have nothing to do.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}

/*
 * Action that opens the open-database dialog on the active workbench window's shell. It can be
 * built in code with a window, or run as a window action delegate through run(IAction).
 */
package com.miberex.daisho.gui.actions;

import com.miberex.daisho.gui.dialogs.Dialog_OpenDb;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class OpenDatabaseAction extends Action implements ISelectionListener,
		IWorkbenchWindowActionDelegate {

	private static final String ID = "com.miberex.daisho.open";

	public OpenDatabaseAction() {
		super(Messages.getString("OpenDatabaseAction.1"));
	}

	/**
	 * Only this constructor registers the selection listener and sets the ids; the no-argument
	 * constructor and init leave them unset, so an instance built that way carries no command id.
	 */
	public OpenDatabaseAction(IWorkbenchWindow window) {
		super(Messages.getString("OpenDatabaseAction.2"));
		window.getSelectionService().addSelectionListener(this);
		setId(ID);
		setActionDefinitionId(ID);
	}

	public void run() {
		
		// The dialog's parent is the shell of whichever window is active now, not a window stored
		// by this action.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew = window.getShell();
		
		Dialog_OpenDb openDatabaseDialog = new Dialog_OpenDb(shellNew);
		openDatabaseDialog.open();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}

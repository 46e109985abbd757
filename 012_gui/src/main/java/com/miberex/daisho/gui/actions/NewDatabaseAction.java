/*
 * Action that opens the new-database dialog on the active workbench window's shell. It can be
 * built in code with a window, or run as a window action delegate through run(IAction).
 */
package com.miberex.daisho.gui.actions;

import com.miberex.daisho.gui.dialogs.Dialog_NewDb;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class NewDatabaseAction extends Action implements ISelectionListener,
		IWorkbenchWindowActionDelegate {

	private static final String ID = "com.miberex.daisho.new";

	public NewDatabaseAction() {
	}

	/**
	 * Built in code with a window, so init runs here; the setText inside init then replaces the
	 * label passed to super.
	 */
	public NewDatabaseAction(IWorkbenchWindow window) {
		super(Messages.getString("NewDatabaseAction.1"));
		init(window);
	}

	public void run() {
		
		// Uses the currently active window, not the one given to init.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shellNew = window.getShell();
		
		window.getSelectionService().addSelectionListener(this);
		
		Dialog_NewDb newDatabaseDialog = new Dialog_NewDb(shellNew);
		newDatabaseDialog.open();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	public void dispose() {
	}

	/**
	 * The id and the action definition id share one value so that a key binding for that command
	 * reaches this action; Ctrl+N is shown as its accelerator.
	 */
	public void init(IWorkbenchWindow window) {
		window.getSelectionService().addSelectionListener(this); 
		setId(ID);
		setActionDefinitionId(ID);
		setAccelerator(SWT.CTRL | 'N');
		setText(Messages.getString("NewDatabaseAction.2"));
		setToolTipText(Messages.getString("NewDatabaseAction.3"));
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}

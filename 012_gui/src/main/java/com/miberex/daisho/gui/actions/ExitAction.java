/*
 * Menu action that shuts down the workbench. It works both as a plain JFace Action, whose run()
 * forwards to run(null), and as a window action delegate. The close request is sent only while the
 * workbench is neither starting up nor already closing, so an early or repeated click does
 * nothing.
 */
package com.miberex.daisho.gui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Closes the Application.
 */
public class ExitAction extends Action implements IWorkbenchWindowActionDelegate  {

	public ExitAction() {
		setText(Messages.getString("ExitAction.0")); //$NON-NLS-1$
		setDescription(Messages.getString("ExitAction.1")); //$NON-NLS-1$
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
	
	public void run() {
		run(null);
	}

	public void run(IAction action) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		
		if (!workbench.isStarting() && !workbench.isClosing()) {
			workbench.close();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}

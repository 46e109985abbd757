/*
 * Base for the calendar clipboard actions: a JFace action that can also be contributed as a
 * workbench window delegate, and it remembers the window's shell on init. The delegate
 * run(IAction) is empty here, so subclasses do their work by overriding the no-argument run that
 * JFace calls.
 */
package com.miberex.daisho.cal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class Cal_Clipboard_Action extends Action implements IWorkbenchWindowActionDelegate {

	private Shell shell;
	
	/**
	 * Default constructor.
	 * 
	 */
	public Cal_Clipboard_Action() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// Only a non-null window replaces the stored shell.
		if (window != null) shell = window.getShell();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}

/*
 * Base for composer actions that can run as a plain JFace action or as a workbench window or view
 * action delegate. The delegate entry point run(IAction) forwards to the subclass's run(), and
 * init(window) keeps the window's shell for subclasses to use.
 */
package com.miberex.daisho.email.composer.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class AbstractComposerAction extends Action implements IViewActionDelegate, 
																	   IWorkbenchWindowActionDelegate {

	protected Shell shell = null;

	/**
	 * We do not use this
	 * @param action
	 * @param selection
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void dispose() {

	}
	
	@Override
	abstract public void run();

	@Override
	public void run(IAction action) {
		run();
	}

	public void init(IWorkbenchWindow window) {
		// The shell stays null until a workbench window calls init; it is not set when the action
		// is built directly or started through the view delegate.
		shell = window.getShell();
		
	}

}

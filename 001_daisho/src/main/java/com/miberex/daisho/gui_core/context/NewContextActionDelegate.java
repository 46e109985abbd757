/*
 * Forwards a view action to ContextView.newContext. init keeps the view only when it is a
 * ContextView, so run needs such an init first or contextView is still null.
 */
package com.miberex.daisho.gui_core.context;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewContextActionDelegate implements IViewActionDelegate {

	private ContextView contextView = null;
		
	
	public void init(IViewPart view) {
		if (view instanceof ContextView) {
			contextView = (ContextView)view;
		}
	}

	public void run(IAction action) {
		contextView.newContext();
		
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		
	}

}

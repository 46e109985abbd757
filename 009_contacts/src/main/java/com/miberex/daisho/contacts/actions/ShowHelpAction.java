/*
 * View action delegate that, each time it runs, opens help for the contact detail view by passing
 * that view's ID to the shared help action.
 */
package com.miberex.daisho.contacts.actions;

import com.miberex.daisho.gui_core.actions.DAction_Help;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ShowHelpAction implements IViewActionDelegate {

	public void run(IAction action) {
		new DAction_Help(
			"com.miberex.daisho.contacts.ContactDetailViewID" //$NON-NLS-1$
		).run();
	}

	/**
	 * Selection changes and view initialisation are ignored because run() uses no view state.
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void init(IViewPart view) {
	}
}

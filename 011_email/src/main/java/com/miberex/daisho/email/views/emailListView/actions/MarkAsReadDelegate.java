package com.miberex.daisho.email.views.emailListView.actions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.MarkAsRead;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class MarkAsReadDelegate extends EmailViewActionDelegate {

	public MarkAsReadDelegate() {
		super(new MarkAsRead());
	}
	
	/**
	 * We will need to manage the state change of this action to make it and its related
	 * actions easier to use.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection iselection) {
		// The cast assumes the workbench always passes a StructuredSelection; any other ISelection
		// type throws ClassCastException.
		StructuredSelection selection = (StructuredSelection)iselection;
		List<DO_Mail> list = getSelectedEmails(selection);
		
		boolean validSelection = command.isValidSelection(list);
		
		// With exactly one mail selected, the action is enabled only if that mail is still unread,
		// so it never offers a no-op. With several mails, only the command's own check applies.
		if(list.size() == 1) {
			action.setEnabled(validSelection && (list.get(0).isRead() == false));
		} else {
			action.setEnabled(validSelection);
		}
	}
}

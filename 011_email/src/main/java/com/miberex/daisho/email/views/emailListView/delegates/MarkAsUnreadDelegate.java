/*
 * Binds the MarkAsUnread command to a view action delegate and narrows when the action is enabled,
 * using the command's validity check and each mail's read state.
 */
package com.miberex.daisho.email.views.emailListView.delegates;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.MarkAsUnread;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class MarkAsUnreadDelegate extends EmailViewActionDelegate {
	
	public MarkAsUnreadDelegate() {
		super(new MarkAsUnread());
	}

	@Override
	public void selectionChanged(IAction action, ISelection currentSelection) {
		StructuredSelection selection = (StructuredSelection) currentSelection;
		List<DO_Mail> emails = getSelectedEmails(selection);
		
		boolean enable = command.isValidSelection(emails);
		
		// With exactly one email, the action is enabled only if that mail is already read, so a
		// valid single unread mail gives false. For zero or several mails, only isValidSelection
		// decides.
		if(emails.size() ==1) {
			action.setEnabled(enable && emails.get(0).isRead());
		}
		else {
			action.setEnabled(enable);
		}
	}
}

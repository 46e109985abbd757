package com.miberex.daisho.email.views.emailDetailView.delegates;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.functions.EmailViewActionDelegate;
import com.miberex.daisho.email.views.functions.MarkAsUnread;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Enables marking as unread, and hides it for a single email that is still unread.
 */
public class MarkAsUnreadDelegate extends EmailViewActionDelegate {

    public MarkAsUnreadDelegate() {
        super(new MarkAsUnread());
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection iselection) {
        final StructuredSelection selection = (StructuredSelection) iselection;
        final List<DO_Mail> emails = getSelectedEmails(selection);

        final boolean enable = command.isValidSelection(emails);
        // With several emails selected, the read state of each one is not checked.
        if (emails.size() == 1) {
            action.setEnabled(enable && emails.get(0).isRead());
        } else {
            action.setEnabled(enable);
        }
    }
}

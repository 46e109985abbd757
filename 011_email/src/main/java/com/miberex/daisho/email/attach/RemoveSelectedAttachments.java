/*
 * Disposes the selected items of an attachment list. removeAttachments then resizes the list and
 * notifies the modify listeners, even when nothing was selected.
 */
package com.miberex.daisho.email.attach;

import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.Messages;

import org.eclipse.jface.action.Action;

/**
 * Removes the selected attachments from the list.
 */
public class RemoveSelectedAttachments extends Action {

	private final AttachmentList list;

	public RemoveSelectedAttachments(final AttachmentList list) {
		setText(Messages.getString("RemoveSelectedAttachments.0")); //$NON-NLS-1$
		this.list = list;
	}

	@Override
	public void run() {
		list.removeAttachments(list.getSelection());
	}
}

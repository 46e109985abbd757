package com.miberex.daisho.email.attach;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.AttachmentListItem;
import com.miberex.daisho.email.attach.widgets.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;

/**
 * Opens the first selected attachment with the program the system associates with its type.
 */
public class OpenAttachmentAction extends Action {

	private final AttachmentList list;

	public OpenAttachmentAction(final AttachmentList list) {
		setText(Messages.getString("OpenAttachmentAction.0")); //$NON-NLS-1$
		this.list = list;
	}

	@Override
	public void run() {
		final List<AttachmentListItem> selection = list.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		// Only the first selected item is opened; the rest of the selection is ignored.
		final DO_Attach attachment = selection.get(0).getAttachment();
		// A stored attachment is written to a temporary file first
		final File file = attachment.getAttachment();
		// Program.launch returns false when no program is associated with the file; that case and
		// a missing file both show the same error naming the attachment.
		if (file == null || !Program.launch(file.getAbsolutePath())) {
			MessageDialog.openError(list.getShell(), Messages.getString("OpenAttachmentAction.1"), //$NON-NLS-1$
					Messages.getString("OpenAttachmentAction.2") + attachment.getName()); //$NON-NLS-1$
		}
	}
}

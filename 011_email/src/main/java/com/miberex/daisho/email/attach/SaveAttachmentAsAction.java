/*
 * Opens a save dialog prefilled with the name of the first selected attachment and has that
 * attachment written to the chosen path. Any further selected items are ignored. A null result
 * from getAttachment(path) is reported in an error dialog that names the path.
 */
package com.miberex.daisho.email.attach;

import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.AttachmentListItem;
import com.miberex.daisho.email.attach.widgets.Messages;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Writes the first selected stored attachment to a file the user chooses.
 */
public class SaveAttachmentAsAction extends Action {

	private final AttachmentList list;

	public SaveAttachmentAsAction(final AttachmentList list) {
		setText(Messages.getString("SaveAttachmentAsAction.0")); //$NON-NLS-1$
		this.list = list;
	}

	@Override
	public void run() {
		final List<AttachmentListItem> selection = list.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		final DO_Attach attachment = selection.get(0).getAttachment();
		final FileDialog dialog = new FileDialog(list.getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("SaveAttachmentAsAction.0")); //$NON-NLS-1$
		dialog.setFileName(attachment.getName());
		// With overwrite set, the dialog asks before it replaces an existing file.
		dialog.setOverwrite(true);
		final String path = dialog.open();
		// A cancelled dialog returns null and ends the action without writing.
		if (path == null) {
			return;
		}
		if (attachment.getAttachment(path) == null) {
			MessageDialog.openError(list.getShell(), Messages.getString("SaveAttachmentAsAction.1"), //$NON-NLS-1$
					Messages.getString("SaveAttachmentAsAction.2") + path); //$NON-NLS-1$
		}
	}
}

/*
 * Copies the absolute paths of the files behind the selected attachment items to the system
 * clipboard as a file transfer, where PasteAttachmentsAction or other programs can read them.
 */
package com.miberex.daisho.email.attach;

import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.AttachmentListItem;
import com.miberex.daisho.email.attach.widgets.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Puts the files of the selected attachments on the clipboard.
 */
public class CopyFilesToClipboardAction extends Action {

	/**
	 * The list whose selection is copied and whose display owns the clipboard.
	 */
	private final AttachmentList list;

	public CopyFilesToClipboardAction(final AttachmentList list) {
		setText(Messages.getString("CopyFilesToClipboardAction.0")); //$NON-NLS-1$
		this.list = list;
	}

	@Override
	public void run() {
		final List<String> paths = new ArrayList<String>();
		for (final AttachmentListItem item : list.getSelection()) {
			final File file = item.getAttachment().getAttachment();
			// Items whose attachment yields no file are skipped.
			if (file != null) {
				paths.add(file.getAbsolutePath());
			}
		}
		// With nothing to copy, the clipboard is left as it was rather than emptied.
		if (paths.isEmpty()) {
			return;
		}
		// The clipboard is created for each run and disposed in finally, so its native resources
		// are released even if setContents throws.
		final Clipboard clipboard = new Clipboard(list.getDisplay());
		try {
			clipboard.setContents(new Object[] { paths.toArray(new String[0]) },
					new Transfer[] { FileTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}
}

/*
 * Reads the file list from the clipboard's file transfer and adds those files to the attachment
 * list, disposing the clipboard in finally.
 */
package com.miberex.daisho.email.attach;

import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;

/**
 * Adds the files on the clipboard to the attachment list.
 */
public class PasteAttachmentsAction extends Action {

	private final AttachmentList list;

	public PasteAttachmentsAction(final AttachmentList list) {
		setText(Messages.getString("PasteAttachmentsAction.0")); //$NON-NLS-1$
		this.list = list;
	}

	@Override
	public void run() {
		final Clipboard clipboard = new Clipboard(list.getDisplay());
		try {
			final String[] paths = (String[]) clipboard.getContents(FileTransfer.getInstance());
			// getContents returns null when the clipboard holds no file list, and the attachment
			// list is left unchanged then.
			if (paths != null) {
				final List<File> files = new ArrayList<File>();
				for (final String path : paths) {
					files.add(new File(path));
				}
				// Paths that are not regular files, such as directories, are dropped by addFiles.
				list.addFiles(files);
			}
		} finally {
			clipboard.dispose();
		}
	}
}

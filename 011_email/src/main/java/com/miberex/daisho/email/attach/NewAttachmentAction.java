/*
 * Opens a multi-selection file dialog on the list's shell and passes the chosen files to
 * AttachmentList.addFiles, which keeps only regular files and then notifies the modify listeners.
 */
package com.miberex.daisho.email.attach;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.Messages;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Lets the user pick one or more files and adds them to the attachment list.
 */
public class NewAttachmentAction extends Action {

	private final AttachmentList list;

	public NewAttachmentAction(final AttachmentList list) {
		setText(Messages.getString("NewAttachmentAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("NewAttachmentAction.1")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/attachment.png")); //$NON-NLS-1$
		this.list = list;
	}

	@Override
	public void run() {
		final FileDialog dialog = new FileDialog(list.getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setText(Messages.getString("NewAttachmentAction.1")); //$NON-NLS-1$
		// open returns null when the dialog is cancelled, and nothing is added then.
		if (dialog.open() == null) {
			return;
		}
		final List<File> files = new ArrayList<File>();
		for (final String name : dialog.getFileNames()) {
			// getFileNames returns bare names, so each one is joined with the directory from
			// getFilterPath; path /tmp with names a.txt and b.txt gives /tmp/a.txt and /tmp/b.txt.
			files.add(new File(dialog.getFilterPath(), name));
		}
		list.addFiles(files);
	}
}

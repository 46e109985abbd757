package com.miberex.daisho.email.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.composer.widgets.ContactSelectionDialog;
import com.miberex.daisho.vcard.VCardConverter;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A special action to attach vCards to an email message.
 * 
 */
public class AttachVCardAction extends Action {
	
	/** Where to add attachment to? */
	private final EmailEditor editor;
	/** Where to add attachment to? */
	private final AttachmentList list;
	
	private final Shell shell;

	/**
	 * @param editor	The editor to add the attachment to
	 */
	public AttachVCardAction(final EmailEditor editor) {
		// Passing null for the list makes the editor the only attachment target; the shell comes
		// from the editor.
		this(editor, null);
	}
	
	/**
	 * @param list	The attachment list to add the attachment to
	 */
	public AttachVCardAction(final AttachmentList list) {
		this(null, list);
	}

	/**
	 * Constructor that is also used by the two single-argument constructors.
	 * If <code>editor</code> is not <code>null</code>, it is used as the
	 * attachment target, otherwise <code>list</code>.
	 * 
	 * @param editor	The editor to add the attachment to, or <code>null</code>
	 * @param list		The attachment list to add the attachment to, or <code>null</code>
	 */
	public AttachVCardAction(final EmailEditor editor, final AttachmentList list) {
		super();
		setText(Messages.getString("AttachVCardAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("AttachVCardAction.1")); //$NON-NLS-1$
		
		this.editor = editor;
		this.list = list;
		
		// The editor wins when both are given, and run() applies the same order. When both are
		// null the dialogs get a null shell and run() attaches nothing.
		if (editor != null) {
			this.shell = editor.getShell();
		} else if (list != null) {
			this.shell = list.getShell();
		} else {
			this.shell = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		final ContactSelectionDialog dialog = new ContactSelectionDialog(shell);
		// Cancelling the dialog leaves the target unchanged and creates no file.
		if (dialog.open() == Dialog.OK) {
			DO_Contact contact = dialog.getSelectedContact();
			
			try {
				// Any failure while writing the temporary file or adding it shows one generic
				// error and is not logged. A contact that fails here is never attached.
				File tempFile = VCardConverter.toTemporaryFile(contact);
				if (editor != null) {
					editor.addAttachment(tempFile);
				} else if (list != null) {
					list.addFile(tempFile);
				}
			} catch (Exception e) {
				MessageDialog.openError(shell, 
						Messages.getString("AttachVCardAction.2"), //$NON-NLS-1$
						Messages.getString("AttachVCardAction.3")); //$NON-NLS-1$
			}
		}
	}

}

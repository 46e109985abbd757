/*
 * Deletes the selected emails for good after the user confirms in a yes/no dialog. The whole list
 * goes to the mail handler in one deleteList call. Answering no leaves every email untouched.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DeletePermanently implements IEmailFunction {
	
	private static final String TITLE = Messages.getString("DeletePermanently.0"); //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("DeletePermanently.1"); //$NON-NLS-1$
	private static final DH_Mail_Handler handler = DH_Mail_Handler.getInstance();


	public void execute(List<DO_Mail> emails, Shell shell) {
		if(canDeletePermanently(shell)) {
			deleteAllEmails(emails);
		}
	}

	private boolean canDeletePermanently(Shell shell) {
		// openQuestion blocks until the dialog closes and returns true only for the yes answer.
		return MessageDialog.openQuestion(shell, TITLE, MESSAGE);
	}

	private void deleteAllEmails(List<DO_Mail> emails) {
		try {
			// The whole selection is deleted in a single call. A database error is printed, and
			// the method then returns normally.
			handler.deleteList(emails,	null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any non-empty selection qualifies.
	 */
	public boolean isValidSelection(List<DO_Mail> emails) {
		if(emails.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}

/*
 * Opens the single selected email, in an editor when it is a draft and in a detail window
 * otherwise, then marks it read.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailViewWindow;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class OpenEmail implements IEmailFunction {
	public OpenEmail() {
	}
	public void execute(List<DO_Mail> emails, Shell shell) {
		DO_Mail email = emails.get(0);
		openEmail(email, shell);
		// Runs after the window opens. With one email, MarkAsRead takes its direct path, so no
		// progress dialog appears.
		markEmailAsRead(emails, shell);
	}

	private void openEmail(DO_Mail email, Shell shell) {
		E_Mail_Status_Type status = email.getStatus();
		// Only DRAFT status opens the editor. A null or any other status opens the detail window.
		if(status != null && status == E_Mail_Status_Type.DRAFT) {
			EmailEditor editor = new EmailEditor(email, false);
			editor.open();
		} else {
			EmailDetailViewWindow window = new EmailDetailViewWindow(email);
			window.open();
		}
	}
	
	private void markEmailAsRead(List<DO_Mail> emails, Shell shell) {
		new MarkAsRead().execute(emails, shell);
	}

	/**
	 * True only for a selection of exactly one email.
	 */
	public boolean isValidSelection(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			return true;
		} else {
			return false;
		}
	}
}

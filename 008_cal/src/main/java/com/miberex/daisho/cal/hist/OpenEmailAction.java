/*
 * Menu action that opens, in a detail window, the email linked to the first selected
 * contact-history row. The mail is loaded by the history item's mail key through the mail handler;
 * a database error is printed and no window opens.
 */
package com.miberex.daisho.cal.hist;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailViewWindow;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Handles opening the email that is tied to a contact history item.
 */
public class OpenEmailAction extends Action {

	private final TableViewer tableViewer;

	public OpenEmailAction(TableViewer tableViewer) {
		super(Messages.getString("OpenEmailAction.0")); //$NON-NLS-1$
		this.tableViewer = tableViewer;
	}

	@Override
	public void run() {
		StructuredSelection selection = (StructuredSelection) this.tableViewer.getSelection();
		Object obj = selection.getFirstElement();
		// An empty selection gives a null first element, and it or any other type of object does
		// nothing.
		if (obj instanceof DO_ContactsHistory) {
			DO_ContactsHistory history = (DO_ContactsHistory) obj;
			DO_Mail email;
			try {
				PrimaryKey mailPK = history.getMailPK();
				// The handler returns a general object, so the cast to a mail object relies on the
				// key pointing at a mail record.
				email = (DO_Mail) DH_Mail_Handler.getInstance().getOne(mailPK);

				EmailDetailViewWindow window = new EmailDetailViewWindow(email);
				window.open();
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}

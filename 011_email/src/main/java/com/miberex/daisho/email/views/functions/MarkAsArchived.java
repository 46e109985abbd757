/*
 * Sets or clears the archived flag on each selected email and stores only those whose flag
 * actually changes. Type-listener notifications on the mail handler are paused for the loop and
 * resumed afterwards with one bulk notification.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class MarkAsArchived implements IEmailFunction {
	public static final boolean ARCHIVED = true;
	public static final boolean UNARCHIVED = false;
	private static final DH_Mail_Handler handler = DH_Mail_Handler
			.getInstance();

	/**
	 * True archives the emails, and false returns them to current, as MarkAsCurrent does.
	 */
	private final boolean archive;

	public MarkAsArchived() {
		this(ARCHIVED);
	}

	protected MarkAsArchived(boolean archived) {
		this.archive = archived;
	}

	public void execute(List<DO_Mail> emails, Shell shell) {
		// Pausing before the loop and restarting after it replaces one notification per store with
		// a single bulk one.
		handler.stopTypeListenerNotifications();
		for (DO_Mail email : emails) {
			markAsArchived(email);
		}
		handler.startTypeListener_andNotifyForBulkUpdate(null);
	}

	protected void markAsArchived(DO_Mail email) {
		try {
			// Emails already in the target state are skipped without a store. A database error is
			// logged and the loop continues with the next email.
			if (email.isArchived() != archive) {
				email.setArchived(archive);
				handler.store(email, null);
			}
		} catch (DaishoDB_Exception e) {
			Logger.getLogger(MarkAsArchived.class).error(e.getMessage(), e);
		}
	}

	public boolean isValidSelection(List<DO_Mail> emails) {
		if (emails.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}

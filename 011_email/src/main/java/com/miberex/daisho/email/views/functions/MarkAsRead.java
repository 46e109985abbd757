/*
 * Marks the selected emails read or unread by switching each reaction to the read or unread form
 * of the same reaction. A single email is changed directly. Several are changed inside a progress
 * dialog, with handler notifications paused and one bulk notification at the end. Each change is
 * written onto a freshly loaded copy of the mail, so only the reaction is taken from the caller's
 * object.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Reaction;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class MarkAsRead implements IEmailFunction {
	
	private static final Logger log = Logger.getLogger(MarkAsRead.class);
	
	public static final boolean READ = true;
	public static final boolean UNREAD = false;
	
	private static final String READ_TEXT = Messages.getString("MarkAsRead.0"); //$NON-NLS-1$
	private static final String UNREAD_TEXT = Messages.getString("MarkAsRead.1"); //$NON-NLS-1$
	private static final String MESSAGE = Messages.getString("MarkAsRead.2"); //$NON-NLS-1$
	
	private static final DH_Mail_Handler handler = DH_Mail_Handler
			.getInstance();

	private final boolean markAsRead;
	/**
	 * Localized word placed into the progress text, chosen once in the constructor from the target
	 * state.
	 */
	private final String readType;

	public MarkAsRead() {
		this(READ);
	}

	public MarkAsRead(boolean markAsRead) {
		this.markAsRead = markAsRead;
		this.readType = markAsRead ? READ_TEXT : UNREAD_TEXT;
	}

	public void execute(List<DO_Mail> emails, Shell shell) {
		// A single email is changed without a progress dialog and without pausing notifications.
		// An empty list does nothing.
		if (emails.size() == 1) {
			DO_Mail email = emails.get(0);
			markAsRead(email);
		} else if (emails.size() > 1) {
			markAsReadWithProgress(emails, shell);
		}
	}

	protected void markAsReadWithProgress(final List<DO_Mail> emails, Shell shell) {
		handler.stopTypeListenerNotifications();
		try {
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
			// The first argument false runs the loop on the UI thread; the second, true, makes the
			// dialog cancelable.
			pmd.run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					markAsRead(emails, monitor);
				}
			});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Reached even when the dialog threw, because the exception is caught above.
		handler.startTypeListener_andNotifyForBulkUpdate(null);
	}

	protected void markAsRead(List<DO_Mail> emails, IProgressMonitor monitor) {
		int size = emails.size();
		int updateInterval = getUpdateInterval(size);
		monitor.beginTask("", size); //$NON-NLS-1$
		for (int i = 0; i < size; i++) {
			DO_Mail email = emails.get(i);
			markAsRead(email);
			// Reports at i = 0, interval, 2×interval and so on. For example, 45 emails give
			// interval 5, so reports come at i = 0, 5, …, 40: nine reports of 5 units, 45 in all,
			// matching beginTask.
			if (i % updateInterval == 0) {
				String message = String.format(MESSAGE, i, size, readType);
				monitor.setTaskName(message);
				monitor.worked(updateInterval);
			}
		}
	}

	/**
	 * Below 20 emails every email is reported, below 100 every fifth, and otherwise every tenth.
	 */
	private int getUpdateInterval(int size) {
		if (size < 20) {
			return 1;
		} else if (size < 100) {
			return 5;
		} else {
			return 10;
		}
	}

	public void markAsRead(DO_Mail email) {
		// Only emails whose read state differs from the target change, so running the function
		// twice leaves them as they are. Because the state differs, taking the opposite reaction
		// always lands on the target.
		if (email.isRead() != markAsRead) {
			E_Mail_Reaction reaction = email.getReaction();
			reaction = getOppositeReaction(reaction);
			email.setReaction(reaction);
			store(email);
		}
	}

	protected E_Mail_Reaction getOppositeReaction(E_Mail_Reaction current) {
		// Keeps the answered or forwarded part and flips only the read part. UNREAD and any value
		// not listed become READ.
		switch (current) {
		case UNREAD_FORWARDED:
			return E_Mail_Reaction.READ_FORWARDED;
		case UNREAD_ANSWERED:
			return E_Mail_Reaction.READ_ANSWERED;
		case READ:
			return E_Mail_Reaction.UNREAD;
		case READ_ANSWERED:
			return E_Mail_Reaction.UNREAD_ANSWERED;
		case READ_FORWARDED:
			return E_Mail_Reaction.UNREAD_FORWARDED;
		case UNREAD:
		default:
			return E_Mail_Reaction.READ;
		}
	}

	protected void store(DO_Mail email) {
		try {
			// The reaction goes onto the mail as stored now: the caller's copy may be older (the list's,
			// while a send job stored the mail as sent) and would bring its old status back.
			DO_Mail stored = (DO_Mail) handler.getOne_forced(email.getPrimaryKey());
			// When no stored mail is found, nothing is written, although the caller's object
			// already holds the new reaction.
			if (stored != null) {
				stored.setReaction(email.getReaction());
				handler.store(stored, null);
			}
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Any non-empty list qualifies.
	 */
	public boolean isValidSelection(List<DO_Mail> emails) {
		if (emails.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}

/*
 * Archives the emails older than a chosen number of days, or un-archives the newer ones, within an
 * optional filter. run asks for the days in a dialog, saves them as the matching preference,
 * computes a cut-off date and does the update under a busy cursor. The update pauses the mail
 * handler's type listeners, flags each matching key, then restarts them with one bulk
 * notification.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.views.labelView.ArchiveDialog;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Archives the emails older than a number of days, or restores the ones newer than it, within the
 * given filter (a label or predefined tag). The days are asked in ArchiveDialog and kept in the
 * preferences.
 */
public class ArchiveOlderThanXAction extends Action {

	private static final Logger log = Logger.getLogger(ArchiveOlderThanXAction.class);
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	private final Shell shell;
	private final boolean archive;
	/**
	 * Starts at the constructor value and is replaced by the dialog's entry; the menu text keeps
	 * the constructor value.
	 */
	private int days;
	/**
	 * Set by setFilter before run; left null, the key query gets no filter.
	 */
	private FilterExpr filter = null;

	public ArchiveOlderThanXAction(Shell shell, int days, boolean archive) {
		this.shell = shell;
		this.days = days;
		this.archive = archive;
		// e.g. "Archive emails older than 10 days..."
		setText(String.format(Messages.getString(archive ? "ArchiveOlderThanXAction.0" : "ArchiveOlderThanXAction.1"), days)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setFilter(FilterExpr filter) {
		this.filter = filter;
	}

	@Override
	public void run() {
		ArchiveDialog dialog = new ArchiveDialog(shell, days, archive);
		if (dialog.open() != Window.OK) {
			return;
		}
		days = dialog.getDays();
		if (archive) {
			EmailPreferenceStore.getInstance().setArchiveOlderThan(days);
		} else {
			EmailPreferenceStore.getInstance().setUnArchiveNewerThan(days);
		}
		final GregorianCalendar cutOff = new GregorianCalendar();
		// Counting back from now: 10 days gives the moment ten days ago at the current time of
		// day.
		cutOff.add(GregorianCalendar.DAY_OF_MONTH, -days);
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				setArchived(cutOff);
			}
		});
	}

	private void setArchived(GregorianCalendar cutOff) {
		// Listeners get one bulk notice after the loop instead of one per mail; restarting after
		// the catch means a database error still re-enables them.
		mailHandler.stopTypeListenerNotifications();
		try {
			List<PrimaryKey> keys = mailHandler.getAllKeysForArchive(archive, filter, cutOff);
			for (PrimaryKey key : keys) {
				mailHandler.setAsArchieved(key, archive);
			}
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
		mailHandler.startTypeListener_andNotifyForBulkUpdate(null);
	}
}

/*
 * Runs the contact history update for e-mails once on its own thread, with a NullProgressMonitor
 * so no progress is shown. Any exception is logged and ends the thread without reaching the
 * caller.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Builds the contact history entries of the stored e-mails in the background.
 */
public class UpdateContactHistoryThread extends Thread {

	private static final Logger log = Logger.getLogger(UpdateContactHistoryThread.class);

	@Override
	public void run() {
		try {
			DH_ContactsHistory_Handler.getInstance().updateContactHistoryForEmails(
					SubMonitor.convert(new NullProgressMonitor()));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}

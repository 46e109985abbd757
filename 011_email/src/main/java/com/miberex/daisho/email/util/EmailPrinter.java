/*
 * Prints an email with a localized header block in front of its text. HTML mail is rendered in the
 * given SWT Browser and printed through JavaScript once the page has loaded, after which the
 * callback runs. Plain text mail is handed to Print.printText with its subject.
 */
package com.miberex.daisho.email.util;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.gui_core.utils.Print;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class EmailPrinter {

	public static void printHtmlEmail(DO_Mail email, final Browser browser, final PrintCompleteCallback callback) {

		String reactionHeader = EmailReactionUtil.getHeader(email);
		String html = email.getMessage();
		html = MessageHeaderUtil.appendForPrinting(reactionHeader, html);

		// One-shot listener: it removes itself after the first completed load, so later pages
		// shown in the same browser are not printed again.
		ProgressListener proListener = new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				browser.execute("javascript:print()");
				browser.removeProgressListener(this);
				callback.printComplete();
			}
		};
		// Registered before setText so that the completed event for this load is not missed.
		browser.addProgressListener(proListener);
		browser.setText(html);

	}

	public static void printPlainTextEmail(DO_Mail email) {
		String reactionHeader = EmailReactionUtil.getHeader(email);
		String message = email.getMessage();
		message = reactionHeader + message;
		Print.printText(email.getSubject(), message);
	}

	public interface PrintCompleteCallback {
		public void printComplete();
	}
}

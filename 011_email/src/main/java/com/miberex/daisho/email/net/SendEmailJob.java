/*
 * Sends an account's outbox as one job. The waiting mails are read and turned into MimeMessages on
 * the UI thread, then one SMTP transport connection sends them in order. After each successful
 * send, the mail records its sender, the SENT status and the send time, and it is stored at once.
 * A failure part-way therefore leaves the mails already sent marked as sent and the rest still
 * waiting. Any exception, a cancel included, is logged and returned as an ErrorStatus, and the
 * transport is closed in every case.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailAccountProperties;
import com.miberex.daisho.jobs.ErrorStatus;
import com.miberex.daisho.jobs.Job;
import com.miberex.tools.DB.DBConnectionType;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Sends the waiting e-mails (outbox) of one account over SMTP and marks each one sent.
 */
public class SendEmailJob extends Job {

	private static final Logger log = Logger.getLogger(SendEmailJob.class);
	/**
	 * Shared by all instances; it stores each mail after it is sent.
	 */
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();

	private final DO_EmailAccount account;
	private final DO_WorkEnvironment env;

	public SendEmailJob(DO_EmailAccount account, DO_WorkEnvironment env) {
		// The job ID comes from getJobId; the name adds the account name to a bundle text.
		super(getJobId(account), Messages.getString("SendEmailJob.0") + " - " + account.getAccountName()); //$NON-NLS-1$ //$NON-NLS-2$
		this.account = account;
		this.env = env;
	}

	// a unique job ID from the SMTP host and login
	private static String getJobId(DO_EmailAccount account) {
		return "send." + account.getSmtpHost() + "." + account.getSmtpLogin(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IStatus run(IProgressMonitor progressMonitor) {
		Transport transport = null;
		try {
			Session session = Session.getInstance(new EmailAccountProperties(account),
					new DialogAuthenticator(account, DialogAuthenticator.Type.SMTP, DialogAuthenticator.Pref.USAGE));
			// Both lists are filled together, so index i of messages holds the MimeMessage of mail
			// i in waiting.
			List<DO_Mail> waiting = new ArrayList<DO_Mail>();
			List<MimeMessage> messages = new ArrayList<MimeMessage>();
			readOnUiThread(session, waiting, messages);
			// One unit per mail plus one for the connect; for example, 3 mails give 4 units.
			SubMonitor monitor = SubMonitor.convert(progressMonitor, waiting.size() + 1);
			// With nothing waiting, the job returns before the proxy settings are applied or any
			// connection is made.
			if (waiting.isEmpty())
				return Status.OK_STATUS;

			env.applyProxySettings();
			transport = session.getTransport();
			// connect without arguments takes the host, user and password from the session's
			// properties and authenticator.
			transport.connect();
			log.info("Connected to the SMTP server"); //$NON-NLS-1$
			monitor.worked(1);

			for (int i = 0; i < waiting.size(); i++) {
				// Cancel is checked only before each mail, so a mail already being sent is
				// finished.
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				DO_Mail mail = waiting.get(i);
				monitor.setTaskName(Messages.getString("SendEmailJob.1") + (i + 1) //$NON-NLS-1$
						+ Messages.getString("FetchEmailJob.10") + waiting.size() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
				MimeMessage message = messages.get(i);
				// Sends to all TO, CC and BCC addresses the adapter set on the message.
				transport.sendMessage(message, message.getAllRecipients());
				mail.setFrom((InternetAddress) message.getFrom()[0]); // the sender it went out with
				mail.setStatus(E_Mail_Status_Type.SENT);
				mail.setSent(new GregorianCalendar());
				// Stored right after its send and before the next mail, so each sent mail is
				// recorded on its own.
				mailHandler.store(mail, null, DBConnectionType.EMAIL_FETCHING);
				monitor.worked(1);
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ErrorStatus(e);
		} finally {
			// A failing close is only logged, so it does not replace the status already returned.
			try {
				if (transport != null)
					transport.close();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Reads the waiting mails with their files and builds their messages on the UI thread: the
	 * reads use its database connection, and read from the job's thread beside the UI thread's own
	 * stores, a mail came back without its body.
	 */
	private void readOnUiThread(final Session session, final List<DO_Mail> waiting, final List<MimeMessage> messages)
			throws Exception {
		// A one-slot array carries an exception out of the Runnable, whose run cannot throw
		// checked exceptions.
		final Exception[] failed = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					for (DO_DaishoObject object : account.getWaitingEmails()) {
						waiting.add((DO_Mail) object);
						messages.add(new OutgoingMessageAdapter((DO_Mail) object, account, session).getMimeMessage());
					}
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		// Rethrown on the job's thread so run reports it. syncExec has returned by this point, so
		// either the lists are complete or the exception is set.
		if (failed[0] != null)
			throw failed[0];
	}
}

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

/**
 * Sends the waiting e-mails (outbox) of one account over SMTP and marks each one sent.
 */
public class SendEmailJob extends Job {

	private static final Logger log = Logger.getLogger(SendEmailJob.class);
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();

	private final DO_EmailAccount account;
	private final DO_WorkEnvironment env;

	public SendEmailJob(DO_EmailAccount account, DO_WorkEnvironment env) {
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
			List<DO_DaishoObject> waiting = account.getWaitingEmails();
			SubMonitor monitor = SubMonitor.convert(progressMonitor, waiting.size() + 1);
			if (waiting.isEmpty())
				return Status.OK_STATUS;

			env.applyProxySettings();
			Session session = Session.getInstance(new EmailAccountProperties(account),
					new DialogAuthenticator(account, DialogAuthenticator.Type.SMTP, DialogAuthenticator.Pref.USAGE));
			transport = session.getTransport();
			transport.connect();
			log.info("Connected to the SMTP server"); //$NON-NLS-1$
			monitor.worked(1);

			int count = 0;
			for (DO_DaishoObject object : waiting) {
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				DO_Mail mail = (DO_Mail) object;
				monitor.setTaskName(Messages.getString("SendEmailJob.1") + (++count) //$NON-NLS-1$
						+ Messages.getString("FetchEmailJob.10") + waiting.size() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
				MimeMessage message = new OutgoingMessageAdapter(mail, account, session).getMimeMessage();
				transport.sendMessage(message, message.getAllRecipients());
				mail.setFrom((InternetAddress) message.getFrom()[0]); // the sender it went out with
				mail.setStatus(E_Mail_Status_Type.SENT);
				mail.setSent(new GregorianCalendar());
				mailHandler.store(mail, null, DBConnectionType.EMAIL_FETCHING);
				monitor.worked(1);
			}
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ErrorStatus(e);
		} finally {
			try {
				if (transport != null)
					transport.close();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}

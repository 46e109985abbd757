/*
 * Runs one IMAP account's receive pass as a job. It applies the work environment's proxy, tests
 * that the host port answers, logs into the store, syncs the folder info and then the messages,
 * and finally starts the fetch tasks the sync left in the MailService. The 100 progress units are
 * split 5, 15 and 80 over the check, the login and the sync. The store and hasNewMessage are
 * shared between these steps, and close always runs last, whichever step failed. Any exception
 * ends the job with an ErrorStatus after it is logged.
 */
package com.miberex.daisho.email.net;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.imap.MailService;
import com.miberex.daisho.email.imap.functions.SyncFoldersInfo;
import com.miberex.daisho.email.imap.functions.SyncMessageMain;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.ConnectionTester;
import com.miberex.daisho.email.net.util.EmailAccountProperties;
import com.miberex.daisho.jobs.ErrorStatus;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Synchronizes the folders and messages of one IMAP account. New messages are fetched by the
 * tasks the sync registers with the {@link MailService} pool, which this job starts at the end.
 */
public class FetchIMAPEmailJob extends AbstractEmailFetch {

	private static final Logger log = Logger.getLogger(FetchIMAPEmailJob.class);
	private final MailService mailService = MailService.getInstance();
	private final DO_EmailAccount account;
	private final DO_WorkEnvironment env;
	private Store store = null;
	/**
	 * Set only when the sync step completes; close reads it to decide on the tray notification.
	 */
	private boolean hasNewMessage = false;

	public FetchIMAPEmailJob(DO_EmailAccount account, DO_WorkEnvironment env) {
		// The job ID is built from the IMAP host and login; the display name is set below from the
		// bundle.
		super("fetch." + account.getIMAPHost() + "." + account.getIMAPLogin(), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.account = account;
		this.env = env;
		setName(Messages.getString("FetchEmailJob.1") + " - " + account.getAccountName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IStatus run(IProgressMonitor progressMonitor) {
		try {
			SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
			// The proxy settings come first, so both the port test and the login go through them.
			env.applyProxySettings();
			checkConnection(monitor.newChild(5));
			establishConnection(monitor.newChild(15));
			// The account is registered with the MailService before the sync, and close
			// unregisters it again, also after a failure.
			beforeFetch();
			fetch(monitor.newChild(80));
			afterFetch();
			monitor.setTaskName(Messages.getString("FetchEmailJob.22")); //$NON-NLS-1$
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ErrorStatus(e);
		} finally {
			close();
		}
	}

	@Override
	protected void checkConnection(SubMonitor monitor) throws ConnectionException {
		String host = account.getIMAPHost();
		if (!ConnectionTester.testConnection(host, account.getIMAPPort()))
			throw new ConnectionException(COULD_NOT_CONNECT_EX_1 + host + COULD_NOT_CONNECT_EX_2);
	}

	@Override
	protected void establishConnection(SubMonitor monitor) throws ConnectionException {
		Session session = Session.getInstance(new EmailAccountProperties(account),
				new DialogAuthenticator(account, DialogAuthenticator.Type.IMAP, DialogAuthenticator.Pref.USAGE));
		try {
			store = session.getStore();
			// A MessagingException is logged and replaced by a ConnectionException naming the
			// host, so the job status shows a login message.
			store.connect(account.getIMAPLogin(), account.getIMAPPassword());
		} catch (MessagingException e) {
			log.error(e.getMessage(), e);
			throw new ConnectionException(LOGIN_EX_1 + account.getIMAPHost() + LOGIN_EX_2);
		}
		log.info("Successfully logged into IMAP Store"); //$NON-NLS-1$
		monitor.done();
	}

	@Override
	protected void beforeFetch() {
		mailService.registerAccount(account);
	}

	@Override
	protected void fetch(SubMonitor monitor) throws ConnectionException {
		// The folder info is synced before the messages, on the same connected store.
		new SyncFoldersInfo().startSync(store, account);
		SyncMessageMain sync = new SyncMessageMain(store, account);
		sync.sync(monitor);
		hasNewMessage = sync.hasNewMessage();
	}

	/**
	 * Starts the fetch tasks the sync registered; the scheduler waits until they are done.
	 */
	@Override
	protected void afterFetch() {
		if (mailService.hasTaskRegistered()) {
			mailService.blockEmailScheduler();
			mailService.execute();
		}
	}

	@Override
	protected void close() {
		// A failure while closing the store is only logged, so the account is still unregistered
		// and the notification still scheduled.
		try {
			if (store != null)
				store.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		mailService.unregisterAccount(account);
		if (hasNewMessage) {
			// asyncExec runs the notification later on the UI thread, without blocking the job
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					doTrayNotification();
				}
			});
		}
	}
}

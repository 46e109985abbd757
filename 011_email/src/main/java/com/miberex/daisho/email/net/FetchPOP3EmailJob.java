package com.miberex.daisho.email.net;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.socket.DaishoSocketFactory;
import com.miberex.daisho.email.net.util.ConnectionTester;
import com.miberex.daisho.email.net.util.EmailAccountProperties;
import com.miberex.daisho.jobs.ErrorStatus;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public class FetchPOP3EmailJob extends AbstractEmailFetch {

	private static final Logger log = Logger.getLogger(FetchPOP3EmailJob.class);
	private final DO_EmailAccount account;
	private final DO_WorkEnvironment env;
	private POP3Folder folder = null;
	private Store store = null;

	public FetchPOP3EmailJob(DO_EmailAccount account, DO_WorkEnvironment env) {
		super(getJobId(account),"");
		this.account = account;
		this.env = env;
		String account_name = account.getAccountName();
		String name = Messages.getString("FetchEmailJob.1") + " - " + account_name; //$NON-NLS-1$
		super.setName(name);

	}

	// create a unique job ID for this job request from the POP3 host and login
	private static String getJobId(DO_EmailAccount account) {
		String id = "fetch."; //$NON-NLS-1$
		id += account.getPop3Host() + "."; //$NON-NLS-1$
		id += account.getPop3Login();
		return id;
	}

	@Override
	public IStatus run(final IProgressMonitor progressMonitor) {

		try {
			SubMonitor monitor = SubMonitor.convert(progressMonitor,100);

			env.applyProxySettings();

			checkConnection(monitor.newChild(5));

			establishConnection(monitor.newChild(15));

			fetch(monitor.newChild(75));

			delete(monitor.newChild(5));

			monitor.setTaskName(Messages.getString("FetchEmailJob.22")); //$NON-NLS-1$

			// WARNING is set by getMessage when a message fails to convert or store, turning the
			// result into a warning status instead of an error.
			if (WARNING == null) {
				return Status.OK_STATUS;
			} else {
				return new Status(IStatus.WARNING,"com.miberex.daisho.email",WARNING);
			}

		}

		catch (Exception e) {
			log.error(e.getMessage(), e);
			// close also runs from the finally block, so on failure it is called twice and must
			// tolerate repeated calls.
			close();
			return new ErrorStatus(e);
		}

		finally {
			close();
		}

	}

	/**
	 *  Test a connection to the port provided by the server.
	 *
	 * @param monitor            a progress monitor
	 * @throws ConnectionException an exception indicating that something is amiss
	 * @see ConnectionTester
	 */
	@Override
	protected void checkConnection(SubMonitor monitor) throws ConnectionException {
		String host = account.getPop3Host();
		int port = account.getPop3Port();

		boolean connect = ConnectionTester.testConnection(host, port);
		if (!connect) {
			throw new ConnectionException(COULD_NOT_CONNECT_EX_1
					+ host
					+ COULD_NOT_CONNECT_EX_2);
		}
	}

	/**
	 * Connect to and login to the POP3 server using 'account' information
	 *
	 * @param monitor            a progress monitor
	 * @throws ConnectionException an exception indicating that something is amiss
	 */
	@Override
	protected void establishConnection(SubMonitor monitor) throws ConnectionException {
		EmailAccountProperties properties = new EmailAccountProperties(
				account);

		// setup authentication, by requesting username and password Type.POP3
		DialogAuthenticator authenticator = new DialogAuthenticator(account, DialogAuthenticator.Type.POP3,DialogAuthenticator.Pref.USAGE);
		Session session = Session.getInstance(properties, authenticator);
		log.info("Created a new POP3 Email Session"); //$NON-NLS-1$

		// Registers this job for new sockets so the field socket used in getMessage can be set for
		// download progress.
		DaishoSocketFactory.getDefaultFactory().addNewSocketListener(this);

		try {
			store = session.getStore();
		} catch (NoSuchProviderException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(CXN_PROVIDER_EX);
		}
		log.info("Created the session store object");//$NON-NLS-1$
		monitor.worked(5);

		String login = account.getPop3Login();
		String password = account.getPop3Password();

		try {
			store.connect(login, password);
		} catch (MessagingException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(LOGIN_EX_1
					+ account.getPop3Host()
					+ LOGIN_EX_2);
		}

		log.info("Successfully logged into Email Store");//$NON-NLS-1$
		monitor.worked(5);
		monitor.done();
	}

	/**
	 * Fetch new and unique emails from the POP3 server, in batches of at
	 * most about 200 emails
	 *
	 * @param monitor                a progress monitor
	 * @throws ConnectionException an exception indicating that something is amiss
	 */
	@SuppressWarnings("boxing")
	@Override
	protected void fetch(SubMonitor monitor) throws ConnectionException {
		try {
			String folderName = "INBOX";
			folder = (POP3Folder) store.getFolder(folderName);
			folder.open(POP3Folder.READ_WRITE);
		} catch (MessagingException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(FOLDER_EX_1
					+ account.getPop3Host()
					+ FOLDER_EX_2);
		}

		log.info("Successfully Opened INBOX");//$NON-NLS-1$

		POP3Message message = null;
		try {
			int remainingMessagesToProcess = folder.getMessageCount();
			int startMessageNr = 1;
			// The first batch covers messages 1 to at most 200 (e.g. 500 messages gives 1..200);
			// the max keeps the end at 1 when the folder holds one message or none, and the loop
			// below never runs on an empty folder.
			int endMessageNr = Math.min(remainingMessagesToProcess - 1, 200);
			endMessageNr = Math.max(startMessageNr, endMessageNr);

			int count = 0;
			String monitorMessage = "";
			int totalMessages = 0;
			int totalSize = 0;
			ArrayList<Integer> newMessageIDs = new ArrayList<Integer>(1000);
			while (remainingMessagesToProcess > 0) {

				Message[] msgs = folder.getMessages(startMessageNr,
						endMessageNr);
				// prefetch only the UIDs of this batch
				FetchProfile fp = new FetchProfile();
				fp.add(UIDFolder.FetchProfileItem.UID);
				folder.fetch(msgs, fp);
				log.info(msgs.length
						+ " messages found on the server during fetch");//$NON-NLS-1$
				if (msgs.length == 0)
					break;

				// keep only the messages that are not stored yet
				Message[] messages = getNewMessages(msgs,
						monitor.newChild(5));
				totalSize += getTotalEmailSize(messages);
				totalMessages += getMessageCount(messages);

				for (int i = 0; i < messages.length; i++) {
					message = (POP3Message) messages[i];
					if (message != null) {

						newMessageIDs.add(message.getMessageNumber());
						// Drops the cached content of this message so a large inbox is not held in
						// memory while batches are scanned; only the message number is kept.
						message.invalidate(true);
					}
				}
				// Counts the whole batch as processed, including messages already stored and
				// skipped by getNewMessages.
				remainingMessagesToProcess -= endMessageNr - startMessageNr + 1;
				startMessageNr = endMessageNr + 1;
				// Later batches take at most 201 messages, start..start+200; with 500 messages the
				// second batch is 201..401, and with 99 left after that it is 402..500.
				endMessageNr = Math.min(remainingMessagesToProcess - 1, 200) + startMessageNr;
			}

			if (!newMessageIDs.isEmpty()) {
				// Progress for the download phase is measured in bytes, so each message's child
				// monitor in getMessage is sized by its message size.
				monitor.setWorkRemaining(totalSize);
				int sizeFetched = 0;
				for(Integer msgNo:newMessageIDs){
					message = null;
					// Messages are fetched again by number, so a number past the current count
					// means the folder changed since the scan; the folder is then closed and
					// reopened and nothing is fetched for that number.
					if (msgNo.intValue() <= folder.getMessageCount()) {
						message = (POP3Message) folder.getMessage(msgNo);
					}
					else {
						// Closing with expunge set removes any messages flagged deleted, which can
						// renumber the messages that remain.
						folder.close(true);
						System.gc();
						folder.open(POP3Folder.READ_WRITE);
						sizeFetched = 0;
					}
					if (message != null) {
						count++;
						newMessageCount++;
						monitorMessage = Messages.getString("FetchEmailJob.9")
								+ count
								+ Messages.getString("FetchEmailJob.10")
								+ totalMessages + "...";
						monitor.setTaskName(monitorMessage);
						if (monitor.isCanceled())
							throw new OperationCanceledException();
						getMessage(message, monitor, monitorMessage);
						sizeFetched += message.getSize();
						log.debug("total size of messages fetched since last close:"+sizeFetched);
						message.invalidate(true);
						// Every 50 messages, or after more than 10,000,000 bytes since the last
						// reopen, the folder is closed and reopened to release the memory the
						// fetched messages hold.
						if(count%50 == 0 || sizeFetched > 10000000){
							folder.close(true);
							System.gc();
							folder.open(POP3Folder.READ_WRITE);
							sizeFetched = 0;
						}
					}
					monitorMessage = Messages.getString("FetchEmailJob.9")
							+ count
							+ Messages.getString("FetchEmailJob.10")
							+ totalMessages + "...";
					monitor.setTaskName(monitorMessage);
				}

				monitor.done();
				log.info("Finished Downlaoding Emails");//$NON-NLS-1$
			}
		} catch (MessagingException e) {
			log.error(e.getMessage(),e);
			String msgInfo = buildStringAboutProblemEmail(message);
			throw new ConnectionException(FETCH_EX_1
					+ account.getPop3Host()
					+ FETCH_EX_2
					+ " " + msgInfo);
		}
	}

	private String buildStringAboutProblemEmail(POP3Message message) {
		String msgInfo = "Email: ";
		if (message != null) {
			try {
				// build info about the email, with enough where to run a query
				// on the email server and delete it.
				String subject = message.getSubject();
				msgInfo += "Subject: '" + subject + "' ";
				String sent = String.valueOf(message.getSentDate());
				msgInfo += "Sent: " + sent.toString() + " ";

			} catch (MessagingException e1) {
				e1.printStackTrace();
			}

		} else {
			msgInfo += "unknown";
		}
		return msgInfo;
	}

	private int getMessageCount(Message[] messages) {
		int count = 0;
		for (int i = 0; i < messages.length; i++) {
			if (messages[i] != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Delete messages from the server
	 *
	 * If the delete period in 'account' is 0,
	 * then delete all messages in the list that are stored locally.
	 *
	 * If the delete period is > 0, then delete messages older
	 * that the specified period
	 *
	 * @param monitor            A progress monitor (for cancel requests)
	 * @throws ConnectionException an exception indicating that something is amiss
	 */
	@SuppressWarnings("boxing")
	private void delete(SubMonitor monitor) throws ConnectionException {

		try {
			Message[] msgs = folder.getMessages();
			int emailExpiry = account.getDeleteMessagesAfter();
			// A negative period leaves every message on the server; zero deletes every message that
			// is stored locally; a positive value deletes messages older than that many days.
			if (emailExpiry >= 0) {
				if (emailExpiry == 0) {
					monitor
							.setTaskName(Messages.getString("FetchEmailJob.17"));
					for (Message msg : msgs) {
						MimeMessage message = (MimeMessage) msg;
						if (emailExists(message))
							delete(message);
					}
					log.info("All messages deleted from the server");
				} else {
					// messages received before this date are deleted
					monitor.setTaskName(Messages
							.getString("FetchEmailJob.19")
							+ emailExpiry
							+ Messages.getString("FetchEmailJob.20"));
					GregorianCalendar expiry = new GregorianCalendar();
					// With a period of 30 days, the cutoff is the current time minus 30 days, so a
					// message received 31 days ago is deleted.
					expiry.add(Calendar.DAY_OF_YEAR, -emailExpiry);
					for (Message msg : msgs) {
						// Cancelling stops deleting at once; messages already flagged are still
						// removed when the folder is closed with expunge.
						if (monitor.isCanceled())
							return;
						MimeMessage message = (MimeMessage) msg;
						Date date = message.getReceivedDate();
						// The received date is preferred and the sent date is used when it is
						// absent.
						if (date == null) {
							date = message.getSentDate();
						}
						// When neither date is known this stays at the current time, which is
						// never before the cutoff, so the message is kept.
						GregorianCalendar received = new GregorianCalendar();
						if (date != null)
							received.setTime(date);
						if (received.before(expiry))
							delete(message);
					}
					log.info("Messsages older than " + emailExpiry
							+ " days deleted from server");
				}
			} else {
				monitor.setTaskName(Messages.getString("FetchEmailJob.15"));
				log.info("Leaving all messages on the server");
			}

			// are we syncing deleted email?
			boolean sync = account.isSyncDeleted();
			if (sync) {
				monitor.setTaskName(Messages.getString("FetchEmailJob.23"));
				log.info("Syncing deleted Emails");
				// This runs after the expiry pass over the same array, so a message can be passed
				// to delete twice.
				for (Message msg : msgs) {
					if (monitor.isCanceled())
						return;
					MimeMessage message = (MimeMessage) msg;
					if (emailInTrash(message))
						delete(message);
				}
			} else {
				log.info("Not Syncing deleted Emails");
			}
		} catch (MessagingException e) {
			log.error(e.getMessage(),e);
			throw new ConnectionException(DELETE_EX_1
					+ account.getPop3Host()
					+ DELETE_EX_2);
		}
	}

	private void delete(MimeMessage message) throws MessagingException {
		// delete email from SQL database
		String uid = folder.getUID(message);
		try {
			this.mailHandler.clearUID(uid, DBConnectionType.EMAIL_FETCHING);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}

		message.setFlag(Flags.Flag.DELETED, true);
	}

	/**
	 * close the POP3 email folder and store
	 */
	@Override
	protected void close() {

		try {
			// Closing with expunge is what removes messages flagged deleted from the server.
			if (folder != null && folder.isOpen())
				folder.close(true);
			store.close();
			log.info("Closed Connection to Email Store");//$NON-NLS-1$
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		Display.getDefault().asyncExec(new Runnable() {
			// this stuff must run in the same thread as the
			// display, because of SWT thread safety
			@Override
			public void run(){
				// The handler notification and tray message are queued on the SWT display thread
				// and run after this method returns.
				DH_Mail_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
				if(newMessageCount > 0)
					doTrayNotification();
			}
		});

	}

	/**
	 * Get a message using 'message' create an IncomingMessageAdapter object and
	 * store the result in the local database
	 *
	 * @param message
	 *            the message to store
	 * @param monitor
	 *            progress monitor object (for cancelling operations)
	 * @param monitorMessage
	 *            the message to use for monitoring
	 */
	private void getMessage(MimeMessage message,
			SubMonitor monitor,
			String monitorMessage) {
		SubMonitor childMonitor = null;
		IncomingMessageAdapter adapter = null;
		try {

			int size = message.getSize();
			childMonitor = monitor.newChild(size);
			childMonitor.setWorkRemaining(size);

			// When a socket is present, its input stream reports bytes read against this message's
			// child monitor.
			if (socket != null)
				socket.setInputStreamMonitor(childMonitor, size, monitorMessage);
			String UID = folder.getUID(message);
			// Create an adapter for this incoming email message
			adapter = new IncomingMessageAdapter(message, UID, account);
			// A warning from the adapter replaces any earlier WARNING text rather than being
			// appended to it.
			if (adapter.getWarnMessagingException() != null) {
				WARNING = adapter.getWarnMessagingException().getMessage();
			}
			log.info("Email Object created");//$NON-NLS-1$
			// store it in the DB
			adapter.store();
			log.info("Email Object stored successfully");//$NON-NLS-1$

			// set the email to 'SEEN' on the server
			message.setFlag(Flags.Flag.SEEN, true);
		}

		catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			if (WARNING == null) { // only set the warning if we haven't set it
				WARNING = GET_MESSAGE_WARNING;
			} else {
				WARNING += "\n" + GET_MESSAGE_WARNING;
			}

			if (adapter != null) {

				// Only the first present value among sender, subject and sent date is added to the
				// warning to name the failed email.
				if (adapter.getFrom() != null && !adapter.getFrom().isEmpty()) {
					WARNING += "\nError in email from: " + adapter.getFrom();
				} else if (adapter.getSubject() !=null && !adapter.getSubject().isEmpty()){
					WARNING += "\nError in email with subject: "
							+ adapter.getSubject();
				} else if (adapter.getSentDate() !=null && !adapter.getSentDate().isEmpty()) {
					WARNING += "\nError in email sent at: "
							+ adapter.getSentDate();
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			if (WARNING == null) {
				WARNING = e.getMessage();
			} else {
				WARNING += "\n" + e.getMessage();
			}

			if (adapter != null) {

				if (adapter.getFrom() != null && !adapter.getFrom().isEmpty()) {
					WARNING += "\nError in email from: " + adapter.getFrom();
				} else if (adapter.getSubject() !=null && !adapter.getSubject().isEmpty()){
					WARNING += "\nError in email with subject: "
							+ adapter.getSubject();
				} else if (adapter.getSentDate() !=null && !adapter.getSentDate().isEmpty()) {
					WARNING += "\nError in email sent at: "
							+ adapter.getSentDate();
				}
			}

		}


		finally {
			if (childMonitor != null) {
				childMonitor.done();
			}
		}
	}

	private int getTotalEmailSize(Message[] messages)
			throws MessagingException {
		// The sizes array is indexed from the start of the folder, while messages holds one batch,
		// so each size is looked up by the message number.
		int[] sizes = folder.getSizes();
		int totalSize = 0;
		for (int i = 0; i < messages.length; i++) {
			Message message = messages[i];
			if (message != null) {
				// Null entries are messages already stored and are left out of the total.
				int size = sizes[message.getMessageNumber() - 1];
				totalSize += size;
			}
		}
		return totalSize;
	}

	/**
	 * takes an array of messages, and returns an array of messages we haven't
	 * seen before
	 *
	 * @param msgs
	 *            Messages to check for newness
	 * @param subMonitor
	 *            a progress monitor
	 * @return new messages
	 * @throws MessagingException
	 *             an exception indicating that something is amiss
	 */
	private Message[] getNewMessages(Message[] msgs, SubMonitor subMonitor)
			throws MessagingException {
		// A null array gives null back; an empty array gives an empty array.
		if (msgs == null)
			return null;
		subMonitor.setTaskName(Messages
				.getString("FetchEmailJob.26"));
		subMonitor.setWorkRemaining(msgs.length);
		Message[] messages = new Message[msgs.length];
		for (int i = 0; i < msgs.length; i++) {
			Message message = msgs[i];
			if (message instanceof MimeMessage) {
				MimeMessage m_message = (MimeMessage) message;
				// An entry stays null when the message is already stored or is not a MimeMessage;
				// callers skip nulls and keep the indexes aligned with msgs.
				messages[i] = null;
				if (!emailExists(m_message)) {
					messages[i] = message;
				}
			}
			subMonitor.worked(1);
		}
		return messages;
	}

	/**
	 * Has this message already been created? Checked by the message's UID
	 * on the server for this account
	 *
	 * @param message
	 *            the message we are checking
	 * @return true if it exists
	 * @throws MessagingException
	 *             an exception indicating that something is amiss
	 */
	private boolean emailExists(MimeMessage message)
			throws MessagingException {
		// Any failure in the lookup is logged and reported as not existing, so such a message is
		// fetched again.
		boolean exists = false; // default
		try {
			String id = folder.getUID(message);
			exists = mailHandler.isUIDExists(id, account);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return exists;
	}

	private boolean emailInTrash(MimeMessage message) throws MessagingException {
		// A database failure is logged and reported as not in trash, so the message is kept on the
		// server.
		boolean inTrash = false; // default
		try {
			inTrash = mailHandler.isMessageIDinTrash((message.getMessageID()));
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
		return inTrash;
	}

	@Override
	protected void beforeFetch() {
		
	}
	
	@Override
	protected void afterFetch() {
		
	}

} // end class FetchPOP3EmailJob

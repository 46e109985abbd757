/*
 * Drains a queue of server UIDs for one folder, importing each message into the local store and
 * linking it to the local folder node. The worker registers with MailService when built and
 * unregisters in run's finally, so it unregisters even when the queue is already empty. The loop
 * stops when the queue is empty, on shutdown, or once this worker has stored 50 new mails;
 * remaining UIDs stay in the queue.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.MailService;
import com.miberex.daisho.email.imap.MailTask;
import com.miberex.daisho.email.imap.UIDPool;
import com.miberex.daisho.email.net.IncomingMessageAdapter;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.log4j.Logger;

public class FetchWorker implements MailTask {
	private final Logger log = Logger.getLogger(FetchWorker.class);
	private final static DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler
			.getInstance();
	private final UIDPool uidPool;
	private final static MailService mailService = MailService.getInstance();
	private final LinkedBlockingQueue<Long> fetching_queue;
	private final DO_TagNode local_folder;
	private final DO_EmailAccount account;
	/**
	 * Counts only mails newly stored during this run; reset to 0 when run starts.
	 */
	private int counter;
	private final static DH_Mail_Handler mail_handler = DH_Mail_Handler
			.getInstance();

	public FetchWorker(DO_EmailAccount account, DO_TagNode local_folder,
			LinkedBlockingQueue<Long> fetching_queue) {
		this.account = account;
		this.local_folder = local_folder;
		this.fetching_queue = fetching_queue;
		this.uidPool = UIDPool.getInstance();
		beforeExecute();
	}

	@Override
	public void run() {
		final Connector conn = Connector.getConnection(this.account);
		conn.connect();
		IMAPFolder server_folder = (IMAPFolder) conn
				.getFolder(this.local_folder);
		counter = 0;
		try {
			while (!fetching_queue.isEmpty() && !mailService.isShuttingDown()
					&& counter < 50) {
				Long uid = fetching_queue.take();// next UID; the queue may keep growing while this loop runs
				if (!server_folder.isOpen()) {
					// in case the folder is closed for some reason.
					server_folder.open(Folder.READ_WRITE);
				}
				// A UID with no message yields null; storeNewMessages then throws inside its try
				// and returns null, so the UID is skipped.
				final Message message = server_folder.getMessageByUID(uid);
				// Adapting message and storing it in db
				DO_Mail mail = storeNewMessages(message, uid);
				// if mail returned is not null then we create relation to tag node
				if (mail != null) {
					try {
						// The relation uses the UID read from the message on the server rather
						// than the queued value.
						SetRelationFunction setter = new SetRelationFunction(
								mail, local_folder,
								server_folder.getUID(message));
						setter.run();
					} catch (MessagingException e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		} catch (MessagingException e) {
			log.error(e.getMessage(), e);
		} finally {
			// afterExecute always runs, so a worker that found the queue empty unregisters too.
			try {
				if (server_folder.isOpen())
					server_folder.close(false);
			} catch (MessagingException e) {
				log.error(e.getMessage(), e);
			} finally {
				afterExecute();
			}
		}

	}

	/**
	 * Returns null when the mail already exists and is already linked to this folder, so no second
	 * relation is created; any exception also gives null.
	 */
	private DO_Mail storeNewMessages(final Message message, Long uid) {
		try {
			final IMAPMessage _iMsg = (IMAPMessage) message;
			final String messageID = _iMsg.getMessageID();
			DO_Mail _mail = null;
			if (!FetchWorker.mail_handler.isUIDExists(messageID, account)) {
				IncomingMessageAdapter handler = new IncomingMessageAdapter(
						_iMsg, _iMsg.getMessageID(), this.account);
				
				handler.store_new();
				_mail = handler.getMail();
				counter++;
			} else {
				_mail = FetchWorker.mail_handler.getMailByMessageID(messageID);
				if (node_mail_handler.existsRelation(local_folder, _mail)) {
					_mail = null;
				}
			}
			if (_mail != null) {
				// Every mail returned is marked read in the database, whatever its server flags
				// are.
				mail_handler.markAsReadInDB(_mail, true, null);
			}
			return _mail;
		} catch (final Exception e) {
			this.log.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void beforeExecute() {
		mailService.registerTask(this);
	}

	@Override
	public void afterExecute() {
		mailService.unregisterTask(this);

	}

}

/*
 * Imports the messages of one IMAP folder into the local mail store, working down from high UIDs
 * in blocks of THREAD_FETCH_SIZE that several runnables share through one AtomicLong pointer. Each
 * instance registers with MailService when built, claims its first block, and on run opens the
 * folder read-write and handles every UID in the block: it records server-side removals, imports
 * unknown messages, links known mails to the folder, or flags server messages deleted when they
 * were removed locally. Claiming stops below the local UIDNext, when the shared incoming counter
 * reaches MAX_FETCH_SIZE, or on shutdown. Collected removals are then detached on the SWT UI
 * thread.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.MailService;
import com.miberex.daisho.email.imap.MailTask;
import com.miberex.daisho.email.net.IncomingMessageAdapter;
import com.miberex.tools.Debug;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class FetchMessagesRunnable implements MailTask {
	private final static Logger log = Logger
			.getLogger(FetchMessagesRunnable.class);
	private final static DH_Mail_Handler mailHandler = DH_Mail_Handler
			.getInstance();
	private final static DH_TagNode_Mail_Relationship_Handler node_mail_hander = DH_TagNode_Mail_Relationship_Handler
			.getInstance();
	private final static MailService mailService = MailService.getInstance();
	/**
	 * Number of UIDs in each block claimed from the shared pointer.
	 */
	private static int THREAD_FETCH_SIZE = 10;
	/**
	 * Limit on the shared incomingCounter; once all runnables together have stored this many new
	 * mails, no further blocks are processed.
	 */
	private static int MAX_FETCH_SIZE = 30;

	private final DO_EmailAccount account;
	private final DO_TagNode local_folder;
	/**
	 * Lowest UID still worth fetching, taken from the folder node; blocks that start below it end
	 * the loop.
	 */
	private long localUIDNext = -1;
	private long startUID;
	/**
	 * Shared by all runnables of the same folder; each claim lowers it by THREAD_FETCH_SIZE.
	 */
	private AtomicLong uidPointer;
	private AtomicInteger incomingCounter;
	private Store store;
	/**
	 * Filled by sync and read later on the UI thread by RemoveRelation.
	 */
	private List<DO_Mail> mailsToDeleteList;

	public FetchMessagesRunnable(final DO_EmailAccount accountInProcessing,
			final DO_TagNode nodeInProcessing, AtomicLong uidPointer,
			AtomicInteger incomingCounter) {
		this.account = accountInProcessing;
		this.local_folder = nodeInProcessing;
		this.uidPointer = uidPointer;
		this.incomingCounter = incomingCounter;
		localUIDNext = nodeInProcessing.getUIDNextLocal();

		// Registration happens here and unregistration only in run's finally, so every constructed
		// instance is expected to be run.
		this.beforeExecute();
		// The first block is claimed at construction, so creation order decides which block each
		// runnable starts with.
		syncStartUID();
	}

	// claims the next block of UIDs (counting downwards) for this runnable
	private void syncStartUID() {
		synchronized (FetchMessagesRunnable.class) {
			// getAndAdd returns the value before the decrement: with the pointer at 100 this
			// runnable owns UIDs 100 down to 91 and the next claim gets 90.
			startUID = uidPointer.getAndAdd(-THREAD_FETCH_SIZE);
		}
	}

	@Override
	public void run() {
		IMAPFolder f = null;
		try {
			final Connector conn = Connector.getConnection(this.account);
			conn.connect();
			store = conn.getStore();
			f = (IMAPFolder) conn.getFolder(local_folder);

			// A missing server folder ends the run; the finally block still closes the store and
			// unregisters.
			if (f == null) {
				return;
			}
			if (mailsToDeleteList == null)
				mailsToDeleteList = new ArrayList<DO_Mail>();

			// Write access is needed because sync sets the DELETED flag on messages.
			f.open(Folder.READ_WRITE);

			while (startUID >= localUIDNext
					&& incomingCounter.get() < MAX_FETCH_SIZE
					&& !mailService.isShuttingDown()) {
				// The lower bound is clamped at 1 because IMAP UIDs start there: a block starting
				// at 5 covers 5 down to 1 instead of reaching -4.
				sync(f, startUID, Math.max(1, startUID - THREAD_FETCH_SIZE + 1));
				syncStartUID();
			}
			// detach the mails removed from the server folder in the gui thread
			Display.getDefault().asyncExec(new RemoveRelation());
		} catch (final Exception e) {
			FetchMessagesRunnable.log.error(e.getMessage(), e);
			if (e instanceof FolderClosedException) {
			}
		} finally {
			try {
				if (f != null && f.isOpen()) {
					// Closing with expunge permanently removes the messages that sync flagged
					// DELETED.
					f.close(true);
					f = null;
				}
				if (store != null) {
					store.close();
				}

			} catch (final MessagingException e) {
				FetchMessagesRunnable.log.error(e.getMessage(), e);
			} finally {
				this.afterExecute();
			}
		}

	}

	/**
	 * Runs on the display thread and drops both the folder's tag and the tag node from each
	 * collected mail.
	 */
	private class RemoveRelation implements Runnable {

		@Override
		public void run() {
			if (mailsToDeleteList == null || mailsToDeleteList.isEmpty()) {
				return;
			} else {
				for (final DO_Mail mail : mailsToDeleteList) {
					if (mail != null) {
						mail.removeTag((DO_Tag) local_folder.getTag());
						mail.removeTagNode(local_folder);
					}
				}
			}

		}
	}

	private void sync(final IMAPFolder f, long start, long end)
			throws Exception {
		FetchMessagesRunnable.log.info("Start Fetching "
				+ this.local_folder.getFullName() + " from UID: " + start);
		// UIDs are listed in descending order, so messages[i] belongs to UID start - i, which the
		// loop below relies on.
		final long[] uidArray = new long[(int) start - (int) end + 1];
		for (int i = 0; i < uidArray.length; i++) {
			uidArray[i] = start - i;
		}
		// getMessagesByUID leaves a null entry for each UID that has no message in the server
		// folder.
		final Message[] messages = f.getMessagesByUID(uidArray);
		for (int i = 0; i < messages.length; i++) {
			if (mailService.isShuttingDown()) {
				log.info(hashCode() + " is notified to shut down");
				return;
			}
			DO_Mail _mail = null;
			long _uid = start - i;
			_mail = node_mail_hander.getMailByUID(local_folder, _uid);
			if (messages[i] == null) {
				// mail was deleted from the server folder
				if (_mail != null) {
					node_mail_hander.markRemovedFromFolder(local_folder, _mail,
							true);
					mailsToDeleteList.add(_mail);
				}
			} else {

				final IMAPMessage iMsg = (IMAPMessage) messages[i];
				final String messageID = iMsg.getMessageID();

				// A mail stored earlier through another folder is found by its Message-ID and only
				// linked here, not imported twice.
				if (_mail == null) {
					_mail = mailHandler.getMailByMessageID(messageID);

					if (_mail == null) {
						_mail = storeNewMessages(iMsg);
						// An import that failed yields null and the UID is skipped.
						if (_mail == null)
							continue;
						try {
							if (Debug.isDebug()) {
								log.debug(iMsg.getFolder().getFullName() + " "
										+ f.getFullName());
								log.debug(iMsg.getFolder().hashCode() + " "
										+ f.hashCode());
							}
							// A NoSuchElementException here is only logged, so one bad message
							// does not end the block.
							addMailToFolder(_mail, f.getUID(iMsg));
						} catch (NoSuchElementException nseE) {
							log.error(nseE.getMessage(), nseE);
							if (Debug.isDebug()) {
								log.debug("No Such Element Found", nseE);
								log.debug("Processing folder: "
										+ f.getFullName());
								log.debug("Message's Folder: "
										+ iMsg.getFolder());
							}
						}

					} else {
						if (!local_folder.hasMail(_mail)) {
							try {
								if (Debug.isDebug()) {
									log.debug(iMsg.getFolder().getFullName()
											+ " " + f.getFullName());
									log.debug(iMsg.getFolder().hashCode() + " "
											+ f.hashCode());
								}
								addMailToFolder(_mail, f.getUID(iMsg));
							} catch (NoSuchElementException nseE) {
								log.error(nseE.getMessage(), nseE);
								if (Debug.isDebug()) {
									log.debug("No Such Element Found", nseE);
									log.debug("Processing folder: "
											+ f.getFullName());
									log.debug("Message's Folder: "
											+ iMsg.getFolder());
								}
							}
						}
					}
				} else {

					// The mail is known locally under this UID; if it was removed locally, the
					// server copy is flagged for expunge when the folder closes.
					if (node_mail_hander.isMarkedAsRemoved(local_folder, _mail)) {
						messages[i].setFlag(Flags.Flag.DELETED, true);
						mailsToDeleteList.add(_mail);
					}
				}
			}
		}
		System.gc();
	}

	/**
	 * Imports a message unless the account already has one with this Message-ID, in which case the
	 * existing mail is returned. Only new imports raise the shared counter. A SEEN flag on the
	 * server is copied to the database. Any exception gives null.
	 */
	private DO_Mail storeNewMessages(final Message message) {
		DO_Mail _mail = null;
		try {
			final IMAPMessage _iMsg = (IMAPMessage) message;
			final Flags flags = _iMsg.getFlags();
			final String messageID = _iMsg.getMessageID();
			final IncomingMessageAdapter handler = new IncomingMessageAdapter(
					_iMsg, _iMsg.getMessageID(), this.account);
			if (!FetchMessagesRunnable.mailHandler.isUIDExists(messageID,
					account)) {
				handler.store_new();
				synchronized (FetchMessagesRunnable.class) {
					incomingCounter.addAndGet(1);
				}
				_mail = handler.getMail();
			} else {
				_mail = FetchMessagesRunnable.mailHandler
						.getMailByMessageID(messageID);
			}
			if (_mail != null)
				if (flags.contains(Flags.Flag.SEEN)) {
					FetchMessagesRunnable.mailHandler.markAsReadInDB(_mail,
							true, null);
				}
		} catch (final Exception e) {
			FetchMessagesRunnable.log.error(e.getMessage(), e);
			_mail = null;
		}
		return _mail;

	}

	/**
	 * Runs the relation setter synchronously on the calling thread.
	 */
	private void addMailToFolder(final DO_Mail m, final long uid) {
		SetRelationFunction setter = new SetRelationFunction(m, local_folder,
				uid);
		setter.run();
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

/*
 * Stores messages fetched from an IMAP folder in the local mail store and links each one to a
 * local folder node. store() walks the message array and looks each message up by its Message-ID.
 * If no local mail exists, it creates one through IncomingMessageAdapter. It then queues a
 * SetRelation task on the SWT display thread, which attaches the mail to the node together with
 * its folder UID. The node is held in a field, and each task copies it when created, so a task
 * keeps the node of the store() call that queued it.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.net.IncomingMessageAdapter;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import javax.mail.Message;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public class GetAndStroreNewMessages {

  private static final Logger log = Logger
      .getLogger(GetAndStroreNewMessages.class);

  private static final DH_Mail_Handler mailHandler = DH_Mail_Handler
      .getInstance();
  private static final DH_TagNode_Mail_Relationship_Handler nodeMailRelHandler = DH_TagNode_Mail_Relationship_Handler
      .getInstance();
  private static final String inbox_name = EmailPreferenceStore.getInstance()
      .getDefaultInboxName();

  /**
   * Fixed for the instance's lifetime; every new mail this instance creates is created for this
   * account.
   */
  private final DO_EmailAccount accountInProcessing;
  /**
   * Kept in a field; each queued SetRelation task copies it when created, because a later store()
   * call replaces it before earlier tasks may have run.
   */
  private DO_TagNode nodeInProcessing;

  public GetAndStroreNewMessages(DO_EmailAccount accountInProcessing) {
    this.accountInProcessing = accountInProcessing;
  }

  public void store(DO_TagNode nodeInProcessing,
      IMAPFolder folderInProcessing, Message[] messages, SubMonitor monitor) {

    try {
      assert nodeInProcessing != null;
      assert folderInProcessing != null;
      assert accountInProcessing != null;

      this.nodeInProcessing = nodeInProcessing;

      monitor.setWorkRemaining(messages.length);
      for (int i = 0; i < messages.length; i++) {
        SubMonitor subMonitor = monitor.newChild(i);

        // The label is built from two bundle strings around the 1-based position and the total;
        // for the third of ten messages it reads "<GetAndStroreNewMessages.0>3
        // <GetAndStroreNewMessages.1> 10".
        subMonitor.setTaskName(Messages
            .getString("GetAndStroreNewMessages.0") + (i + 1) + " " + Messages.getString("GetAndStroreNewMessages.1") + " " //$NON-NLS-1$ //$NON-NLS-2$
            + messages.length);

        // Null entries in the array are skipped without a monitor message.
        if (messages[i] != null) {
          IMAPMessage iMsg = (IMAPMessage) messages[i];
          String messageId = iMsg.getMessageID();
          // The Message-ID decides among three cases: an unknown mail is stored and then linked, a
          // known mail not yet in this node is only linked, and a known mail already in the node
          // is left alone.
          DO_Mail mail = mailHandler.getMailByMessageID(messageId);

          if (mail == null) {
            // storeNewMessages returns null when storing fails; the link task is still queued, but
            // SetRelation does nothing for a null mail.
            mail = storeNewMessages(iMsg);
            addMailToFolder(mail, folderInProcessing.getUID(iMsg));
          } else if (!nodeInProcessing.hasMail(mail)) {
            addMailToFolder(mail, folderInProcessing.getUID(iMsg));
          }
        }
      }
    } catch (Exception e) {
      // The try wraps the whole loop, so one exception ends processing of the remaining messages,
      // and the caller gets no error.
      log.error(e.getMessage(), e);
    }

  }

  /**
   * Wraps the IMAP message with its Message-ID and the account, stores it as a new mail and
   * returns the resulting mail object, or null if any exception occurs.
   */
  private DO_Mail storeNewMessages(Message message) {
    DO_Mail mail = null;
    try {
      IMAPMessage imapMsg = (IMAPMessage) message;
      IncomingMessageAdapter adapter = new IncomingMessageAdapter(imapMsg,
          imapMsg.getMessageID(), this.accountInProcessing);

      adapter.store_new();
      mail = adapter.getMail();

    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    return mail;
  }

  private void addMailToFolder(DO_Mail mail, long uid) {
    // asyncExec returns at once, so the link is made later on the UI thread and may not exist yet
    // when store() returns.
    Display.getDefault().asyncExec(new SetRelation(mail, uid));
  }

  private class SetRelation implements Runnable {

    private final DO_Mail mail;
    private final long uid;
    /**
     * This initializer runs when the task is constructed, so it captures the node current at that
     * moment rather than at run time.
     */
    private final DO_TagNode node = nodeInProcessing;

    public SetRelation(DO_Mail mail, long uid) {
      this.mail = mail;
      this.uid = uid;
    }

    @Override
    public void run() {
      if (this.mail != null) {

        // The default inbox, matched by name ignoring case, gets only the node link; any other
        // folder also puts the node's tag on the mail.
        if (!node.getName().equalsIgnoreCase(inbox_name)) {
          DO_Tag tag = (DO_Tag) node.getTag();
          mail.setTag(tag, false);
        }

        mail.setTagNode(node, false);
        // Records the message's IMAP folder UID for this mail and node pair.
        nodeMailRelHandler.updateUID(mail, node, uid);
      }
    }
  }

}

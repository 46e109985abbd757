/*
 * Converts the stored POP3 message IDs of an account to IMAP message IDs. execute() pauses the
 * email scheduler and opens the account's POP3 INBOX read-only over a separate session. For each
 * message it passes the message's POP3 UID and Message-ID to the mail handler. The finally block
 * resumes the scheduler, clears and saves the type-changed flag for a completed IMAP switch, and
 * closes the folder. A failed connection leaves the folder null, and execute returns early while
 * still running the finally block.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.imap.MailService;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailAccountProperties;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.sun.mail.pop3.POP3Folder;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.SubMonitor;

public class Migration {

  private static final Logger log = Logger.getLogger(Migration.class);

  private final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
  private final MailService mail_service = MailService.getInstance();
  private final DH_EmailAccount_Handler account_handler = DH_EmailAccount_Handler
      .getInstance();
  private final DO_EmailAccount account;
  private Session session;
  private Store store;
  private POP3Folder folder;

  public Migration(DO_EmailAccount account) {
    this.account = account;
  }

  public void execute(SubMonitor monitor) {

    // The scheduler stays blocked for the whole run; the finally block resumes it on every path,
    // including the early return.
    this.mail_service.blockEmailScheduler();
    // Becomes true only after the loop finishes; a MessagingException part way through leaves it
    // false, so the account flag is kept and the migration can run again.
    boolean migrated = false;
    try {
      folder = (POP3Folder) establishExtraSessionAndGetFolder();
      if (folder == null) {
        return;
      }
      folder.open(Folder.READ_ONLY);

      Message messages[] = folder.getMessages();
      // The child monitor is sized to the message count, and each message uses one tick of it.
      SubMonitor tempMonitor = monitor.newChild(messages.length);

      int messageNumber = 1;

      for (Message message : messages) {
        SubMonitor convertMonitor = tempMonitor.newChild(1);
        // For message 3 of 10 this reads "<Migration.0> 3<Migration.1>10"; any spacing around the
        // second key must come from the bundle text.
        convertMonitor.setTaskName(Messages.getString("Migration.0") + " "
            + messageNumber + Messages.getString("Migration.1")
            + messages.length);
        // The POP3 UID identifies the stored mail, and the message's Message-ID is the new value
        // written for it.
        String uid = folder.getUID(message);
        MimeMessage mimeMsg = (MimeMessage) message;
        mailHandler.updateMessageIDFromPopToIMAP(uid, mimeMsg.getMessageID());
        messageNumber++;
      }
      migrated = true;
    } catch (MessagingException e) {
      log.error(e.getMessage(), e);
    } finally {
      try {
        this.mail_service.resumeEmailScheduler();
        // The type-changed flag is cleared and saved only for IMAP accounts after a complete
        // migration, so this runs once per switch.
        if (migrated && account.isTypeChanged() && account.isIMAP()) {
          account.setTypeChanged(false);
          account_handler.store(account, null);
        }
        // folder is null when the connection failed, so it is closed only when it exists and is
        // open.
        if (folder != null && folder.isOpen()) {
          // close(false) does not expunge, which suits a folder opened read-only.
          folder.close(false);
        }
      } catch (MessagingException e) {
        log.error(e.getMessage(), e);
      } catch (DaishoDB_Exception e) {
        log.error(e.getMessage(), e);
      }
    }

  }

  /**
   * Builds a POP3 session from the account properties with a dialog authenticator and connects
   * with the stored POP3 login and password. It returns the INBOX unopened, or null when
   * connecting fails; the store is kept in a field.
   */
  private Folder establishExtraSessionAndGetFolder() {
    EmailAccountProperties properties = new EmailAccountProperties(account,
        DialogAuthenticator.Type.POP3);
    DialogAuthenticator authenticator = new DialogAuthenticator(account,
        DialogAuthenticator.Type.POP3, DialogAuthenticator.Pref.USAGE);
    session = Session.getInstance(properties, authenticator);

    String login = account.getPop3Login();
    String password = account.getPop3Password();

    try {
      store = session.getStore();
      store.connect(login, password);
      Folder inbox = store.getFolder("INBOX"); //$NON-NLS-1$

      return inbox;
    } catch (NoSuchProviderException e) {
      // NoSuchProviderException is a subclass of MessagingException and is caught first, so it
      // returns null silently; other failures print a stack trace before returning null.
      return null;
    } catch (MessagingException e) {
      e.printStackTrace();
      return null;
    }
  }

}

/*
 * Runs one account against a GreenMail server that has SMTP, POP3 and the user pat; server,
 * account and work environment are set up once and shared by all tests. Tests either work the UI
 * (the composer, the window's tool bar, the File menu) or call SendAndReceiveAction directly. They
 * then poll GreenMail's received messages, the stored mails or the JobManager queue with waitFor.
 * The @Before method idle runs before every test and once more at teardown, so each run starts
 * with no fetch or send of the account queued and no progress dialog. Tests that change the
 * password, the SMTP port or the delete setting put the old value back in a finally block and
 * store it again where they had stored it.
 */
package com.miberex.daisho.email.net;

import static com.miberex.daisho.email.MailTestAccounts.inbox;
import static com.miberex.daisho.email.MailTestAccounts.mail;
import static com.miberex.daisho.email.MailTestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.composer.SendEmailAction;
import com.miberex.daisho.email.composer.widgets.DW_EmailAddressEntryText;
import com.miberex.daisho.email.net.actions.SendAndReceiveAction;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailConnection;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.widgets.DW_HtmlPlainTextComposer;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.jobs.JobManager;
import com.miberex.daisho.jobs.gui.ProgressDialog;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * A POP3/SMTP account of the current work environment against GreenMail: the composer's Send, Send/Receive
 * into the inbox with the tray notice, Work Offline, and the rules the jobs rest on.
 */
public class SendReceiveTest {

	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	private static GreenMail server;
	/**
	 * GreenMail's user for pat@localhost, kept so that a test can read the mailbox that stays on
	 * the server.
	 */
	private static GreenMailUser pat;
	private static DO_EmailAccount account;
	/**
	 * The work environment is read once at start; the jobs used as keys for the queue checks are
	 * built with it.
	 */
	private static DO_WorkEnvironment env;

	@BeforeClass
	public static void start() {
		server = new GreenMail(new ServerSetup[] { MailTestAccounts.SMTP, MailTestAccounts.POP3 });
		server.start();
		pat = server.setUser("pat@localhost", "pat", "pw-pat");
		account = MailTestAccounts.create("Pat", "pat", false);
		env = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			// idle is an instance method because it is also the @Before step, so a new instance is
			// made just to call it here.
			new SendReceiveTest().idle();
			MailTestAccounts.delete(account);
		} finally {
			server.stop();
		}
	}

	/**
	 * A Send/Receive still running takes no second one of the same account: each test starts when it is done
	 * and its progress dialog has closed (a new run would otherwise join the closing dialog).
	 */
	@Before
	public void idle() throws Exception {
		// The fresh jobs are only keys for isJobQueued. The shell check waits until every shell
		// holding a ProgressDialog is gone, unlike progress(), which only returns a visible one.
		assertTrue(waitFor(() -> !JobManager.getInstance().isJobQueued(new FetchPOP3EmailJob(account, env))
				&& !JobManager.getInstance().isJobQueued(new SendEmailJob(account, env))
				&& Arrays.stream(Display.getCurrent().getShells()).noneMatch(shell -> shell.getData() instanceof ProgressDialog)));
	}

	@Test
	public void connectionChecksPassAndAWrongPasswordFails() {
		// Plain connection checks for the incoming and the SMTP server come first, then the logins
		// through a DialogAuthenticator made by auth().
		assertTrue(EmailConnection.testConnection(account));
		assertTrue(EmailConnection.testSmtpConnection(account));
		assertTrue(EmailConnection.testSmtpLogin(account, auth(DialogAuthenticator.Type.SMTP)));
		assertTrue(EmailConnection.testIncomingLogin(account, DialogAuthenticator.Type.POP3, auth(DialogAuthenticator.Type.POP3)));
		// The wrong password is only set on the object in memory, not stored; finally puts back
		// the password GreenMail was given in start().
		account.setPop3Password("wrong");
		try {
			assertFalse(EmailConnection.testIncomingLogin(account, DialogAuthenticator.Type.POP3, auth(DialogAuthenticator.Type.POP3)));
		} finally {
			account.setPop3Password("pw-pat");
		}
	}

	@Test
	public void composerSendDeliversAndMarksTheMailSent() throws Exception {
		// The composer is opened without blocking, so the test keeps control on the UI thread and
		// works its widgets directly.
		EmailEditor editor = new EmailEditor(env, account, false);
		editor.setBlockOnOpen(false);
		editor.open();
		Shell shell = editor.getShell();
		// The first Combo of the composer is taken as the From choice. select() sends no event in
		// SWT, so Selection is fired by hand for the composer to take the account.
		Combo from = UiTestUtil.find(shell, Combo.class).get(0);
		for (int i = 0; i < from.getItemCount(); i++)
			if (from.getItem(i).contains("Pat"))
				from.select(i);
		from.notifyListeners(SWT.Selection, new Event());
		UiTestUtil.find(shell, DW_EmailAddressEntryText.class).get(0).setText("bob@localhost");
		UiTestUtil.find(shell, DW_Text.class).get(0).setText("Minutes of Monday"); // the subject
		UiTestUtil.find(shell, DW_HtmlPlainTextComposer.class).get(0).insertAtCursorPosition("Dear Bob");
		toolItem(shell, SendEmailAction.class.getName()).notifyListeners(SWT.Selection, new Event()); // the tool bar's Send

		// Send closes the composer at once; delivery happens later in a job, which is why the
		// checks below poll.
		assertTrue(shell.isDisposed());
		assertTrue(waitFor(() -> received("Minutes of Monday") != null));
		MimeMessage sent = received("Minutes of Monday");
		assertEquals("bob@localhost", sent.getRecipients(Message.RecipientType.TO)[0].toString());
		assertTrue(sent.getFrom()[0].toString().contains("pat@localhost"));
		assertTrue(GreenMailUtil.getBody(sent).contains("Dear Bob"));
		// After delivery the stored mail gets status SENT and a sent time.
		assertTrue(waitFor(() -> mail(account, "Minutes of Monday").getStatus() == E_Mail_Status_Type.SENT));
		assertNotNull(mail(account, "Minutes of Monday").getSent());
	}

	@Test
	public void sendReceiveFetchesIntoTheInboxWithTheTrayNotice() throws Exception {
		// The mail reaches pat's mailbox through GreenMail's SMTP, where the POP3 fetch finds it.
		GreenMailUtil.sendTextEmail("pat@localhost", "carol@localhost", "Quarterly figures", "Numbers inside", MailTestAccounts.SMTP);
		TrayItem tray = Display.getCurrent().getSystemTray().getItem(0);
		// The old tooltip is compared by reference below, so any new ToolTip object set on the
		// tray item counts as the notice.
		ToolTip before = tray.getToolTip();

		toolItem(UiTestUtil.windowShell(), "com.miberex.daisho.email.net.actions.SendAndReceiveAction")
				.notifyListeners(SWT.Selection, new Event()); // the window's Send/Receive button
		// The wait's result is asserted only after the status check, so a failure prints the inbox
		// rows as they were.
		boolean listed = waitFor(() -> inbox().stream().anyMatch(row -> row.contains("Quarterly figures")));
		assertEquals(E_Mail_Status_Type.RECEIVED, mail(account, "Quarterly figures").getStatus());
		assertTrue(inbox().toString(), listed);
		assertTrue(waitFor(() -> tray.getToolTip() != before));
		// The notice text is the one under this key in the actions' message bundle.
		assertEquals(com.miberex.daisho.email.net.actions.Messages.getString("EmailTrayNotificationAction.2"),
				tray.getToolTip().getMessage());
		assertTrue(waitFor(() -> progress() == null)); // the progress closes as no job failed
	}

	@Test
	public void workOfflineStopsSendReceive() throws Exception {
		// The Work Offline action is looked up in the File menu of the first workbench window by
		// its class's simple name.
		IAction offline = null;
		for (IContributionItem item : ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0])
				.getMenuBarManager().findMenuUsingPath("file").getItems())
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction().getClass().getSimpleName().equals("WorkOfflineAction"))
				offline = ((ActionContributionItem) item).getAction();
		// The mail is in the mailbox before going offline, so only the offline state keeps it from
		// being fetched.
		GreenMailUtil.sendTextEmail("pat@localhost", "carol@localhost", "While away", "", MailTestAccounts.SMTP);
		// The check state is set before run(), the way a click on a checkable menu item changes it
		// before the action runs.
		offline.setChecked(true); // File > Work Offline
		offline.run();
		try {
			assertTrue(EmailPreferenceStore.getInstance().isWorkOffline());
			new SendAndReceiveAction().run(true);
			// Checked right after the call: while offline, no fetch job of the account is queued
			// at all.
			assertFalse(JobManager.getInstance().isJobQueued(new FetchPOP3EmailJob(account, env)));
		} finally {
			// Back online in finally even if an assertion failed, so later tests can fetch.
			offline.setChecked(false);
			offline.run();
		}
		// The same call, once online again, queues the fetch, and the mail sent while offline is
		// stored.
		new SendAndReceiveAction().run(true);
		assertTrue(JobManager.getInstance().isJobQueued(new FetchPOP3EmailJob(account, env)));
		assertTrue(waitFor(() -> mail(account, "While away") != null));
	}

	/** Left on the server (Advanced: never delete), a mail is fetched once: the next fetch knows its UID. */
	@Test
	public void mailsLeftOnTheServerAreFetchedOnce() throws Exception {
		// The setting is stored, not only set on the object; the finally block stores 0 back for
		// the later tests.
		account.setDeleteMessagesAfter(-1);
		DH_EmailAccount_Handler.getInstance().store(account, null);
		try {
			GreenMailUtil.sendTextEmail("pat@localhost", "carol@localhost", "Kept on server", "", MailTestAccounts.SMTP);
			// Two runs, each asserting that its fetch was queued and waiting until it ends; the
			// second run sees the same message still on the server.
			for (int run = 0; run < 2; run++) {
				new SendAndReceiveAction().run(true);
				assertTrue(JobManager.getInstance().isJobQueued(new FetchPOP3EmailJob(account, env)));
				assertTrue(waitFor(() -> !JobManager.getInstance().isJobQueued(new FetchPOP3EmailJob(account, env))));
			}
			boolean kept = false;
			// GreenMail keeps one mailbox store behind POP3 and IMAP, so the IMAP host manager
			// shows what POP3 left on the server.
			for (StoredMessage message : server.getManagers().getImapHostManager().getInbox(pat).getMessages())
				kept |= "Kept on server".equals(message.getMimeMessage().getSubject());
			assertTrue(kept);
			// Exactly one stored mail with the subject after two fetches shows that the second
			// fetch skipped the known message.
			assertEquals(1, account.getEmails().stream().filter(m -> "Kept on server".equals(((DO_Mail) m).getSubject())).count());
		} finally {
			account.setDeleteMessagesAfter(0);
			DH_EmailAccount_Handler.getInstance().store(account, null);
		}
	}

	/** A send that cannot reach the SMTP server leaves the mail in the outbox; the next Send/Receive sends it. */
	@Test
	public void unsentMailStaysWaitingUntilTheServerIsReached() throws Exception {
		DO_Mail outgoing = DO_Mail_Type.getInstance().createNewObj();
		outgoing.setEmailAccount(account);
		outgoing.setTo("dave@localhost");
		outgoing.setSubject("Retry me");
		outgoing.setMessage("later");
		outgoing.setStatus(E_Mail_Status_Type.WAITING);
		DH_Mail_Handler.getInstance().store(outgoing, null);
		// Port 0 makes the OS pick a free port; the socket closes at the end of the try, so
		// nothing listens there when the send tries to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			account.setSmtpPort(free.getLocalPort());
		}
		// Stored, so the send job reads the unreachable port.
		DH_EmailAccount_Handler.getInstance().store(account, null);
		try {
			new SendAndReceiveAction().run(true, false, true);
			// The send is queued at once, then awaited until it has ended.
			assertTrue(JobManager.getInstance().isJobQueued(new SendEmailJob(account, env)));
			assertTrue(waitFor(() -> !JobManager.getInstance().isJobQueued(new SendEmailJob(account, env))));
			// A failed send leaves the mail WAITING, so it remains in the outbox.
			assertEquals(E_Mail_Status_Type.WAITING, mail(account, "Retry me").getStatus());
			assertTrue(waitFor(() -> progress() != null)); // shown with the problem
			// The dialog is closed so that the next Send/Receive does not join it.
			UiTestUtil.press(progress(), IDialogConstants.CLOSE_LABEL);
		} finally {
			// The real port goes back in finally, and is stored, whether or not the assertions
			// passed.
			account.setSmtpPort(MailTestAccounts.SMTP.getPort());
			DH_EmailAccount_Handler.getInstance().store(account, null);
		}
		// With the server reachable again, the next run sends the mail that waited.
		new SendAndReceiveAction().run(true, false, true);
		assertTrue(waitFor(() -> mail(account, "Retry me").getStatus() == E_Mail_Status_Type.SENT));
		assertNotNull(received("Retry me"));
	}

	/**
	 * First received message with this subject, or null; the checked exception is rethrown
	 * unchecked for use in lambdas.
	 */
	private static MimeMessage received(String subject) {
		try {
			for (MimeMessage message : server.getReceivedMessages())
				if (subject.equals(message.getSubject()))
					return message;
			return null;
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The progress dialog of the jobs, while it is shown. */
	private static Shell progress() {
		// Only a visible shell counts, so a progress dialog that is hidden but not yet disposed
		// gives null.
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof ProgressDialog && shell.isVisible())
				return shell;
		return null;
	}

	private static DialogAuthenticator auth(DialogAuthenticator.Type type) {
		// Each call builds a new authenticator for the account with the TESTING preference.
		return new DialogAuthenticator(account, type, DialogAuthenticator.Pref.TESTING);
	}

	/** The tool bar button of the action (its id, or its class where it has none). */
	private static ToolItem toolItem(Shell shell, String action) {
		// Walks every ToolBar in the shell and every item backed by an ActionContributionItem; if
		// none matches, it throws AssertionError with the name, so the test fails there.
		for (ToolBar bar : UiTestUtil.find(shell, ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (item.getData() instanceof ActionContributionItem) {
					IAction a = ((ActionContributionItem) item.getData()).getAction();
					if (action.equals(a.getId()) || action.equals(a.getClass().getName()))
						return item;
				}
		throw new AssertionError("no tool item " + action);
	}
}

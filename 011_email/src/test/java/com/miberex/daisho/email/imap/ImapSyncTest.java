/*
 * Starts a GreenMail SMTP and IMAP server with one user, creates an IMAP account for it, sends a
 * mail through SMTP and runs Send/Receive twice. The mail must reach the account's mails and the
 * inbox view, and the second sync must not add a copy. A class rule from UiTestUtil wraps the
 * class, and stop waits for the sync work before it removes the account and stops the server.
 */
package com.miberex.daisho.email.imap;

import static com.miberex.daisho.email.MailTestAccounts.inbox;
import static com.miberex.daisho.email.MailTestAccounts.mail;
import static com.miberex.daisho.email.MailTestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.net.FetchIMAPEmailJob;
import com.miberex.daisho.email.net.actions.SendAndReceiveAction;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.util.EmailConnection;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.jobs.JobManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** An IMAP account (INBOX subscribed in the folder dialog of the new account) synchronised by Send/Receive. */
public class ImapSyncTest {

	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	private static GreenMail server;
	private static DO_EmailAccount account;

	@BeforeClass
	public static void start() {
		// The server holds one user; the account created next points at it, and all mail in the
		// test goes through this server.
		server = new GreenMail(new ServerSetup[] { MailTestAccounts.SMTP, MailTestAccounts.IMAP });
		server.start();
		server.setUser("ivy@localhost", "ivy", "pw-ivy");
		account = MailTestAccounts.create("Ivy", "ivy", true);
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			idle();
			MailTestAccounts.delete(account);
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendReceiveSyncsTheInboxOnceIntoTheDatabase() throws Exception {
		// The login is checked first, so a failure here points to the connection settings and not
		// to the sync.
		assertTrue(EmailConnection.testIncomingLogin(account, DialogAuthenticator.Type.IMAP,
				new DialogAuthenticator(account, DialogAuthenticator.Type.IMAP, DialogAuthenticator.Pref.TESTING)));
		boolean inboxSubscribed = false;
		// The OR collects over all subscribed nodes, so INBOX may appear anywhere in the list.
		for (DO_DaishoObject node : account.getAllSubscribedTagNodes())
			inboxSubscribed |= ((DO_TagNode) node).getFullName().equals("INBOX");
		assertTrue(inboxSubscribed);

		GreenMailUtil.sendTextEmail("ivy@localhost", "carol@localhost", "Project plan", "Draft inside", MailTestAccounts.SMTP);
		new SendAndReceiveAction().run(true);
		// The fetch runs as a job, so both checks poll: the mail must first be in the account,
		// then in the rows of the inbox view.
		assertTrue(waitFor(() -> mail(account, "Project plan") != null));
		assertTrue(inbox().toString(), waitFor(() -> inbox().stream().anyMatch(row -> row.contains("Project plan"))));

		// The first sync must be finished before the second starts, otherwise both could fetch the
		// same mail at once and the count below would prove nothing.
		assertTrue(idle());
		new SendAndReceiveAction().run(true); // the next sync knows the UID
		assertTrue(idle());
		// A count of one after two syncs means the second sync did not store the mail again.
		assertEquals(1, account.getEmails().stream().filter(m -> "Project plan".equals(((DO_Mail) m).getSubject())).count());
	}

	/** The sync job and the fetch tasks it leaves to the mail service are done. */
	private static boolean idle() throws InterruptedException {
		// A new job for the same account and work environment is passed to isJobQueued to ask
		// whether such a sync is still queued; waitFor reports whether both checks became true.
		FetchIMAPEmailJob job = new FetchIMAPEmailJob(account, DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment());
		return waitFor(() -> !JobManager.getInstance().isJobQueued(job) && !MailService.getInstance().hasTaskRegistered());
	}
}

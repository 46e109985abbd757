/*
 * Runs two end-to-end reply scenarios against an in-process GreenMail server that has one local
 * user and a mail account pointing at it. Each test stores a received mail, registers a handler
 * for the next EmailEditor dialog, and only then starts the reply, so the handler is in place when
 * the editor opens. The handler presses Send. Results are checked on the server side by finding
 * the received message by subject, and in the local store by status and labels. The class teardown
 * waits for queued send jobs before deleting the account and stopping the server.
 */
package com.miberex.daisho.email.views;

import static com.miberex.daisho.email.MailTestAccounts.mail;
import static com.miberex.daisho.email.MailTestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.net.SendEmailJob;
import com.miberex.daisho.email.views.actions.ReplyToAllAction;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailViewWindow;
import com.miberex.daisho.email.views.functions.OpenEmail;
import com.miberex.daisho.email.views.functions.ReplyTo;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.widgets.DW_HtmlPlainTextComposer;
import com.miberex.daisho.jobs.JobManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A received mail opened in its own window, answered to all with a file and typed text, sent by the editor's Send. */
public class ReplyFromOwnWindowTest {

	/**
	 * Shared by both tests: started once in start and stopped once in stop.
	 */
	private static GreenMail server;
	private static DO_EmailAccount account;

	@BeforeClass
	public static void start() throws Exception {
		server = new GreenMail(new ServerSetup[] { MailTestAccounts.SMTP, MailTestAccounts.POP3 });
		server.start();
		// Registers the mailbox rob@localhost, which is the address the account's reply-to is set
		// to below.
		server.setUser("rob@localhost", "rob", "pw-rob");
		account = MailTestAccounts.create("Rob", "rob", false);
		account.setReplyToAddress("rob@localhost"); // as the account's More settings fill it in
		// Stored before any test runs, so the handler knows the account when mails are received
		// and sent.
		DH_EmailAccount_Handler.getInstance().store(account, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			// A fresh SendEmailJob for the same account and current work environment is passed
			// only as the lookup for isJobQueued; waiting first keeps the account in place until
			// pending sends finish.
			waitFor(() -> !JobManager.getInstance().isJobQueued(new SendEmailJob(account,
					DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment())));
			MailTestAccounts.delete(account);
		} finally {
			// Runs in finally so the server stops even if waiting or deleting the account throws.
			server.stop();
		}
	}

	@Test
	public void replyToAllWithAFileKeepsTheTypedText() throws Exception {
		DO_Mail original = TestMails.receive(account, "Budget review", "Please see the figures.");
		new OpenEmail().execute(Collections.singletonList(original), UiTestUtil.windowShell());
		// Lets the opened window be created and laid out before shellOf looks for it; shellOf
		// fails with an AssertionError if it is missing.
		TestMails.pump(300);
		Shell window = shellOf(EmailDetailViewWindow.class);
		File notes = File.createTempFile("notes", ".txt");
		// The test later expects the attachment body to equal this text after trimming.
		Files.write(notes.toPath(), "notes for Ann".getBytes());
		try {
			// The handler adds the file, types into the first composer, then fires Selection on
			// each toolbar item labelled Send that is backed by an ActionContributionItem.
			UiTestUtil.onNextDialog(EmailEditor.class, shell -> {
				EmailEditor editor = (EmailEditor) shell.getData();
				editor.addAttachment(notes); // as the Attach button adds the picked file
				UiTestUtil.find(shell, DW_HtmlPlainTextComposer.class).get(0).insertAtCursorPosition("Thanks, my notes attached.");
				for (ToolBar bar : UiTestUtil.find(shell, ToolBar.class))
					for (ToolItem item : bar.getItems())
						if (item.getData() instanceof ActionContributionItem && item.getText().equals("Send"))
							item.notifyListeners(SWT.Selection, new Event());
			});
			// If no toolbar contribution holds a ReplyToAllAction, nothing runs and the waitFor
			// below fails.
			for (ActionContributionItem item : actions(window))
				if (item.getAction() instanceof ReplyToAllAction)
					item.getAction().run(); // the window's Reply to all: the editor opens and waits
		} finally {
			// Runs even on failure, so the window is closed and the temp file removed before the
			// assertions.
			window.close();
			notes.delete();
		}
		// Polls until the server has a message with this subject; received returns null until
		// then.
		assertTrue(waitFor(() -> received("Re: Budget review") != null));
		// Part 0 holds the typed text and part 1 holds the attached file.
		MimeMultipart sent = (MimeMultipart) received("Re: Budget review").getContent();
		// The body itself is the failure message, so a miss shows what was sent.
		assertTrue(GreenMailUtil.getBody(sent.getBodyPart(0)), GreenMailUtil.getBody(sent.getBodyPart(0)).contains("Thanks, my notes attached."));
		assertEquals("notes for Ann", GreenMailUtil.getBody(sent.getBodyPart(1)).trim());
		// The local copy's status is polled because it changes only after sending completes.
		assertTrue(waitFor(() -> mail(account, "Re: Budget review").getStatus() == E_Mail_Status_Type.SENT));
		assertTrue(mail(account, "Re: Budget review").getMessage().contains("Thanks, my notes attached.")); // the Sent copy
	}

	/** With the copy-labels preference (on by default), a reply sent from the editor carries the original's labels. */
	@Test
	public void sentReplyCarriesTheLabelsOfTheOriginal() throws Exception {
		DO_Mail original = TestMails.receive(account, "Site visit", "Tuesday at ten.");
		// The label is stored before it is set on the mail.
		DO_Tag label = DO_Tag_Type.getInstance().createNewObj();
		label.setName("Projects");
		DH_Tag_Handler.getInstance().store(label, null);
		original.setTag(label, true); // as a drop on the label in the label view sets it
		// This handler only presses Send, leaving the reply as the editor prepared it.
		UiTestUtil.onNextDialog(EmailEditor.class, shell -> {
			for (ToolBar bar : UiTestUtil.find(shell, ToolBar.class))
				for (ToolItem item : bar.getItems())
					if (item.getData() instanceof ActionContributionItem && item.getText().equals("Send"))
						item.notifyListeners(SWT.Selection, new Event());
		});
		new ReplyTo().execute(Collections.singletonList(original), UiTestUtil.windowShell()); // Reply: the editor opens and waits
		// Waits for the local copy of the reply before its labels are checked.
		assertTrue(waitFor(() -> mail(account, "Re: Site visit") != null));
		assertTrue(mail(account, "Re: Site visit").getAllTags().contains(label));
	}

	/**
	 * Collects the action contributions behind the window's toolbar items; items without one are
	 * skipped.
	 */
	private static java.util.List<ActionContributionItem> actions(Shell window) {
		java.util.List<ActionContributionItem> items = new java.util.ArrayList<ActionContributionItem>();
		for (ToolBar bar : UiTestUtil.find(window, ToolBar.class))
			for (ToolItem item : bar.getItems())
				if (item.getData() instanceof ActionContributionItem)
					items.add((ActionContributionItem) item.getData());
		return items;
	}

	/**
	 * Returns the first shell of the current display whose data is an instance of the given class.
	 */
	private static Shell shellOf(Class<?> window) {
		for (Shell shell : Display.getCurrent().getShells())
			if (window.isInstance(shell.getData()))
				return shell;
		throw new AssertionError("no window " + window.getSimpleName());
	}

	/**
	 * Linear scan of every message the server has received, returning the first with an equal
	 * subject, or null. MessagingException is rethrown unchecked so the method can be called
	 * inside waitFor lambdas.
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
}

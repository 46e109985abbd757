/*
 * Tests how mails the program puts in the outbox itself are sent, against one GreenMail server
 * with SMTP and POP3 that is started once for the class, with one user and one account made
 * through MailTestAccounts. Each test gets a WAITING mail into the account, either stored directly
 * by waiting or produced by ExportCalendar for a calendar entry. It then waits with idle until no
 * SendEmailJob of the account is queued, runs SendAndReceiveAction and polls the stored mail or
 * GreenMail's received messages with waitFor. The server, the account and the JobManager queue are
 * shared by all tests, so teardown also waits for idle before it deletes the account and stops the
 * server.
 */
package com.miberex.daisho.email.net;

import static com.miberex.daisho.email.MailTestAccounts.mail;
import static com.miberex.daisho.email.MailTestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.ical.ExportCalendar;
import com.miberex.daisho.email.net.actions.SendAndReceiveAction;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalRole;
import com.miberex.daisho.jobs.JobManager;

import java.util.GregorianCalendar;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** Mails the program writes itself, sent from the outbox by Send/Receive: the sender they keep, a calendar invitation. */
public class OutgoingMailTest {

	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	/**
	 * Shared by all tests; received() searches every message it has taken so far, so each test
	 * looks for a subject of its own.
	 */
	private static GreenMail server;
	private static DO_EmailAccount account;

	@BeforeClass
	public static void start() {
		// The address sam@localhost given to GreenMail here is the sender the first test expects
		// to find stored on the sent mail.
		server = new GreenMail(new ServerSetup[] { MailTestAccounts.SMTP, MailTestAccounts.POP3 });
		server.start();
		server.setUser("sam@localhost", "sam", "pw-sam");
		account = MailTestAccounts.create("Sam", "sam", false);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The server stops in finally even if waiting or deleting the account fails; waiting first
		// means no send of the account is still queued when the account is deleted.
		try {
			idle();
			MailTestAccounts.delete(account);
		} finally {
			server.stop();
		}
	}

	@Test
	public void sentMailKeepsItsSender() throws Exception {
		// The mail is stored before the queue check, so the run started below finds it in the
		// outbox.
		waiting("Agenda");
		assertTrue(idle());
		// Every send test here starts Send/Receive with the same three flags.
		new SendAndReceiveAction().run(true, false, true);
		assertTrue(waitFor(() -> mail(account, "Agenda").getStatus() == E_Mail_Status_Type.SENT));
		assertEquals("sam@localhost", mail(account, "Agenda").getFromAddress()); // as stored, for the views and the search
	}

	/** Selected, unread, in the outbox list while Send/Receive sends it: marked read as another folder is clicked, it stays sent. */
	@Test
	public void mailSelectedWhileSentStaysSent() throws Exception {
		waiting("Sent once");
		// The e-mail perspective must be shown so that the Outbox label and the mail can be
		// clicked in its views.
		WorkbenchUtils.showPerspective(E_Perspective.EMAIL);
		// Selecting the mail in the Outbox list before sending means the list still holds it,
		// selected and unread, while the send job changes its status.
		assertTrue(TestMails.clickLabel("Outbox") && TestMails.clickMail("Sent once"));
		assertTrue(idle());
		new SendAndReceiveAction().run(true, false, true);
		assertTrue(waitFor(() -> mail(account, "Sent once").getStatus() == E_Mail_Status_Type.SENT));
		TestMails.pump(1100); // longer than the list's mark-as-read time
		assertTrue(TestMails.clickLabel("Inbox"));
		// The read flag shows that the list's delayed mark-as-read ran; the status check after it
		// shows that this store did not leave the mail in a state other than SENT.
		assertTrue(mail(account, "Sent once").isRead());
		assertEquals(E_Mail_Status_Type.SENT, mail(account, "Sent once").getStatus());
	}

	/** The calendar's invitation (an entry with a participant who has an address) as a calendar client reads it. */
	@Test
	public void invitationGoesOutAsACalendarRequest() throws Exception {
		// A contact, a calendar entry and a participant relation that links them by primary keys
		// are built and stored; the finally block deletes the entry and the contact even when an
		// assertion fails.
		DO_Contact kim = DO_Contact_Type.getInstance().createNewObj();
		kim.setFirstName("Kim");
		kim.setLastName("Lee");
		DH_Contact_Handler.getInstance().store(kim, null);
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDesc("Project kickoff");
		action.setStart(new GregorianCalendar(2030, 0, 10, 9, 0));
		action.setEnd(new GregorianCalendar(2030, 0, 10, 10, 0));
		action.setOrganizer("sam@localhost");
		DO_ActionContacts_Relationship participant = DO_ActionContacts_RelationshipType.getInstance().createNewObj();
		// The participant is not yet invited and has an address, so the export has someone to
		// address the invitation to.
		participant.setInvitation(E_ICalInvitation.NOT_INVITED.getCode());
		participant.setRole(E_ICalRole.REQ_PARTICIPANT.getCode());
		participant.addEmailAddress("kim@localhost");
		participant.setKeyLeft(kim.getPrimaryKey());
		participant.setKeyRight(action.getPrimaryKey());
		action.addParticipantForStoring(new Pair<DO_Relationship, DO_Contact>(participant, kim));
		DH_Action_Handler.getInstance().store(action, null);
		try {
			new ExportCalendar(action, ExportCalendar.EMAIL_EXPORT, true, false); // the entry dialog's OK, inviting

			// The export only leaves the mail in the account's outbox under this subject; the
			// assertion message gives the attachment's name and size if the size is zero.
			DO_Mail waiting = mail(account, "Meeting invitation: Project kickoff");
			assertNotNull(waiting);
			assertTrue(waiting.getAttachments().get(0).getName() + " " + waiting.getAttachments().get(0).getSize(),
					waiting.getAttachments().get(0).getSize() > 0); // as the outbox lists it
			// No send of the account may be queued, or this run would not send the invitation.
			assertTrue(idle());
			new SendAndReceiveAction().run(true, false, true);
			assertTrue(waitFor(() -> received("Meeting invitation: Project kickoff") != null));
			// The calendar is expected as the second body part of the multipart message GreenMail
			// received.
			BodyPart ics = ((MimeMultipart) received("Meeting invitation: Project kickoff").getContent()).getBodyPart(1);
			assertTrue(ics.getContentType(), ics.isMimeType("text/calendar"));
			String calendar = GreenMailUtil.getBody(ics);
			assertTrue(calendar, calendar.contains("ORGANIZER:mailto:sam@localhost"));
			// iCalendar folds long lines with CRLF followed by a space, so the text is unfolded
			// first; the attendee line may carry parameters before its value, so only
			// ":mailto:kim@localhost" is matched.
			assertTrue(calendar, calendar.replace("\r\n ", "").contains(":mailto:kim@localhost"));
		} finally {
			DH_Action_Handler.getInstance().delete(action, null);
			DH_Contact_Handler.getInstance().delete(kim, null);
		}
	}

	/** An update for a participant without an address: its calendar fails validation (no attendee) and no mail waits. */
	@Test
	public void invitationWhoseCalendarFailsValidationIsNotMailed() throws Exception {
		DO_Contact lou = DO_Contact_Type.getInstance().createNewObj();
		lou.setFirstName("Lou");
		DH_Contact_Handler.getInstance().store(lou, null);
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDesc("Budget review");
		action.setStart(new GregorianCalendar(2030, 0, 11, 9, 0));
		action.setEnd(new GregorianCalendar(2030, 0, 11, 10, 0));
		action.setOrganizer("sam@localhost");
		DO_ActionContacts_Relationship participant = DO_ActionContacts_RelationshipType.getInstance().createNewObj();
		// TENTATIVE and no address on the relation: the participant the update is built for has no
		// address to become an attendee.
		participant.setInvitation(E_ICalInvitation.TENTATIVE.getCode());
		participant.setRole(E_ICalRole.REQ_PARTICIPANT.getCode());
		participant.setKeyLeft(lou.getPrimaryKey());
		participant.setKeyRight(action.getPrimaryKey());
		action.addParticipantForStoring(new Pair<DO_Relationship, DO_Contact>(participant, lou));
		DH_Action_Handler.getInstance().store(action, null);
		try {
			new ExportCalendar(action, ExportCalendar.EMAIL_EXPORT, false, true); // an entry moved in the calendar
			// Validation failing must stop the mail before it is stored, so no mail with the
			// update subject exists.
			assertNull(mail(account, "Meeting updated: Budget review"));
		} finally {
			if (mail(account, "Meeting updated: Budget review") != null) // else it would wait in the outbox of the next tests
				DH_Mail_Handler.getInstance().delete(mail(account, "Meeting updated: Budget review"), null);
			DH_Action_Handler.getInstance().delete(action, null);
			DH_Contact_Handler.getInstance().delete(lou, null);
		}
	}

	/** An unread mail waiting in the outbox, as the calendar's invitations wait. */
	private static void waiting(String subject) throws Exception {
		// Status WAITING is what puts the mail in the outbox that Send/Receive sends from.
		DO_Mail outgoing = DO_Mail_Type.getInstance().createNewObj();
		outgoing.setEmailAccount(account);
		outgoing.setTo("dave@localhost");
		outgoing.setSubject(subject);
		outgoing.setMessage("Points for Monday");
		outgoing.setStatus(E_Mail_Status_Type.WAITING);
		DH_Mail_Handler.getInstance().store(outgoing, null);
	}

	/** A send still queued takes no second one of the same account. */
	private static boolean idle() throws InterruptedException {
		// A fresh SendEmailJob built from the account and the current work environment serves only
		// as a key for isJobQueued; waitFor polls until no such job is queued and returns whether
		// that happened in time.
		return waitFor(() -> !JobManager.getInstance().isJobQueued(new SendEmailJob(account,
				DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment())));
	}

	/**
	 * Returns the first message GreenMail received with an equal subject, or null. A
	 * MessagingException from reading a subject is rethrown unchecked so the method can be used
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

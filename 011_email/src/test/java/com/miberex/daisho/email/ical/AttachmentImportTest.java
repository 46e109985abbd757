/*
 * Receives mails with calendar and vCard attachments into one account shared by the class, opens
 * them in the list and works the detail header: the calendar panel shows the invitation and its
 * Accept button stores the event, and a double click on the vCard attachment adds a contact. One
 * test imports iCalendar text directly, without a mail, to check the repeat limit. Each test
 * deletes the action or contact it created; the account and the perspective are set up once and
 * restored after the last test.
 */
package com.miberex.daisho.email.ical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.attach.widgets.AttachmentListItem;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.ical.QuestionAndDontShowAgainDialog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Attachments of a received mail in the detail header: an invitation answered with Accept, a vCard imported. */
public class AttachmentImportTest {

	/**
	 * Created once in setUp and deleted in tearDown, so mails received by one test stay in the
	 * Inbox while later tests run.
	 */
	private static DO_EmailAccount account;
	/**
	 * The perspective active before the class ran, restored in tearDown.
	 */
	private static IPerspectiveDescriptor before;

	@BeforeClass
	public static void setUp() throws Exception {
		before = TestMails.page().getPerspective();
		WorkbenchUtils.showPerspective(E_Perspective.EMAIL);
		account = MailTestAccounts.create("Ray", "ray", false);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		MailTestAccounts.delete(account);
		TestMails.page().setPerspective(before);
	}

	@Test
	public void acceptedInvitationIsInTheCalendar() throws Exception {
		String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//EN\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\n"
				+ "UID:kickoff-4711@remote.example\r\nDTSTAMP:20300101T080000Z\r\nDTSTART:20300110T090000Z\r\n"
				+ "DTEND:20300110T100000Z\r\nSUMMARY:Project kickoff\r\nLOCATION:Room 2\r\n"
				+ "ORGANIZER:mailto:ann@remote.example\r\nATTENDEE;CN=Ray:mailto:ray@localhost\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		TestMails.receive(account, "Invitation: Project kickoff", "Please come.",
				TestMails.attachment("invite.ics", "text/calendar; method=REQUEST; charset=UTF-8", ics));
		// The mail must be selected so the detail view shows its attachments; clickMail waits past
		// the list's delay before the header is read.
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("Invitation: Project kickoff"));
		// The first CalendarComposite in the workbench window is used; requiring it to be visible
		// shows the invitation is actually displayed.
		CalendarComposite calendar = UiTestUtil.find(UiTestUtil.windowShell(), CalendarComposite.class).get(0);
		assertTrue(calendar.isVisible());
		List<String> texts = new ArrayList<String>();
		for (Label label : UiTestUtil.find(calendar, Label.class))
			texts.add(label.getText());
		assertTrue(texts.toString(), texts.contains("Project kickoff") && texts.contains("Room 2"));

		// Accept opens several dialogs one after another; answerDialogs answers them from a timer
		// so the click does not stay blocked, and records their class names in the order they
		// appeared.
		List<String> dialogs = answerDialogs(() -> {
			for (Button button : UiTestUtil.find(calendar, Button.class))
				if (button.getText().equals("Accept"))
					button.notifyListeners(SWT.Selection, new Event());
		});
		// the unknown organizer becomes a contact, the entry is confirmed, the invitation is kept
		assertEquals("[AddNewContactDialog, MessageDialog, QuestionAndDontShowAgainDialog]", dialogs.toString());
		UiTestUtil.flush();
		// The action is looked up by the event UID from the ics text, so finding it means the
		// invitation was stored under that identity.
		DO_Action action = DH_Action_Handler.getInstance().getActionWithUID("kickoff-4711@remote.example");
		assertNotNull(action);
		assertEquals("Room 2", action.getLocation());
		// Deleted so a later run does not find an old action with the same UID.
		DH_Action_Handler.getInstance().delete(action, null);
	}

	@Test
	public void repeatUntilADateEndsOnThatDate() throws Exception {
		String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//EN\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\n"
				+ "UID:weekly-4712@remote.example\r\nDTSTAMP:20300101T080000Z\r\nDTSTART:20300107T090000Z\r\n"
				+ "DTEND:20300107T100000Z\r\nSUMMARY:Weekly review\r\nRRULE:FREQ=WEEKLY;UNTIL=20300204T090000Z\r\n"
				+ "END:VEVENT\r\nEND:VCALENDAR\r\n";
		// The iCalendar text goes straight to the importer, with no mail or detail view in
		// between, so only the RRULE handling is tested.
		new ImportICalendar(new StringReader(ics), "ann@remote.example").populateAndSaveAction(false, null);
		DO_Action action = DH_Action_Handler.getInstance().getActionWithUID("weekly-4712@remote.example");
		assertNotNull(action);
		DA_RepeatEntry repeat = action.getRepeat();
		// The UNTIL part of the RRULE must turn into a limit of type SET_TO_BY_DATE.
		assertEquals(DA_RepeatEntry.E_RepeatLimitType.SET_TO_BY_DATE, repeat.getRptLimitType_E());
		Calendar until = repeat.getRptToDT().getObj();
		// Year, month and day are packed into one number (year times 10000, plus month times 100,
		// plus day), so a single comparison checks all three; Calendar.MONTH counts from 0, so
		// month index 1 adds 200. The time of day is not compared.
		assertEquals("4 February 2030", 2030 * 10000 + 204, until.get(Calendar.YEAR) * 10000
				+ (until.get(Calendar.MONTH) + 1) * 100 + until.get(Calendar.DATE));
		DH_Action_Handler.getInstance().delete(action, null);
	}

	@Test
	public void vCardAttachmentIsImportedAsAContact() throws Exception {
		String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Quill;Penny;;;\r\nFN:Penny Quill\r\n"
				+ "EMAIL;TYPE=INTERNET:penny@quill.example\r\nEND:VCARD\r\n";
		TestMails.receive(account, "My card", "Here is my card.", TestMails.attachment("penny.vcf", "text/x-vcard", vcf));
		assertTrue(TestMails.clickLabel("Inbox") && TestMails.clickMail("My card"));
		// The contact count is taken before the import, so the test can require exactly one new
		// contact.
		int contacts = contacts().size();
		AttachmentListItem item = null;
		// Hidden items are skipped so the one shown in the detail header is used; if several
		// visible items match, the last one wins.
		for (AttachmentListItem candidate : UiTestUtil.find(UiTestUtil.windowShell(), AttachmentListItem.class))
			if (candidate.isVisible() && "penny.vcf".equals(candidate.getAttachment().getName()))
				item = candidate;
		assertNotNull(item);
		Event click = new Event();
		click.button = 1;
		// A mouse down with button 1 comes first, as in a real click, before the double click.
		item.notifyListeners(SWT.MouseDown, click);
		// Registered before the double click: failed[0] is set when a MessageDialog opens during
		// the import, and that fails the test.
		boolean[] failed = UiTestUtil.onNextDialog(MessageDialog.class, shell -> {});
		item.notifyListeners(SWT.MouseDoubleClick, click); // a double click imports a vCard
		assertFalse(failed[0]);
		UiTestUtil.flush();
		List<DO_DaishoObject> after = contacts();
		// Exactly one more contact means the vCard was added once, neither skipped nor stored
		// twice.
		assertEquals(contacts + 1, after.size());
		DO_Contact penny = null;
		for (DO_DaishoObject object : after)
			if ("Quill".equals(((DO_Contact) object).getLastName()))
				penny = (DO_Contact) object;
		assertNotNull(penny);
		assertEquals("Penny", penny.getFirstName());
		DH_Contact_Handler.getInstance().delete(penny, null);
	}

	/** Runs the click; each dialog it opens is answered: the trash question with No, any other with OK. */
	private static List<String> answerDialogs(Runnable click) {
		// Class names of the answered dialogs, in the order they were seen.
		List<String> seen = new ArrayList<String>();
		boolean[] done = new boolean[1];
		// A modal dialog runs its own event loop, in which SWT timers still fire, so this polling
		// timer can answer dialogs while click.run() is blocked.
		Display.getCurrent().timerExec(100, new Runnable() {
			public void run() {
				if (done[0])
					return;
				for (Shell shell : Display.getCurrent().getShells())
					if (shell.isVisible() && shell != UiTestUtil.windowShell() && shell.getData() instanceof Window) {
						seen.add(shell.getData().getClass().getSimpleName());
						// A QuestionAndDontShowAgainDialog gets No and every other dialog gets OK;
						// the expected list in the accept test depends on these answers.
						UiTestUtil.press(shell, shell.getData() instanceof QuestionAndDontShowAgainDialog
								? IDialogConstants.NO_LABEL : IDialogConstants.OK_LABEL);
					}
				// The runnable schedules itself again every 100 ms until done is set; after that
				// the next tick returns without rescheduling, which ends the polling.
				Display.getCurrent().timerExec(100, this);
			}
		});
		try {
			click.run();
		} finally {
			// Set in finally so the polling stops even if the click throws.
			done[0] = true;
		}
		return seen;
	}

	private static List<DO_DaishoObject> contacts() throws Exception {
		// Every contact in the store, used to compare counts before and after the import.
		return DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance());
	}
}

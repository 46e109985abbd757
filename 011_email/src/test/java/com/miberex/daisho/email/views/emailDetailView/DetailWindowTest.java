/*
 * Checks the header layout of a mail opened in its own window. receiveWithCopies builds a MIME
 * message with To, Cc and a CSV attachment, serialises and re-parses it, then stores it through
 * IncomingMessageAdapter. The test opens that mail with OpenEmail and finds the window's shell by
 * its data. It asserts that the first two recipient lists are visible with a positive height, and
 * that the attachment list sits vertically centred within 3 pixels of its "Attachments" caption.
 */
package com.miberex.daisho.email.views.emailDetailView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.MailTestAccounts;
import com.miberex.daisho.email.TestMails;
import com.miberex.daisho.email.address.DW_RecipientList;
import com.miberex.daisho.email.attach.widgets.DW_AttachmentList;
import com.miberex.daisho.email.net.IncomingMessageAdapter;
import com.miberex.daisho.email.views.functions.OpenEmail;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A received mail opened in its own window ("Open in new window") shows the header rows as the docked view does. */
public class DetailWindowTest {

	/**
	 * Created once before the test and deleted after it.
	 */
	private static DO_EmailAccount account;

	@BeforeClass
	public static void setUp() {
		account = MailTestAccounts.create("Vic", "vic", false);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		MailTestAccounts.delete(account);
	}

	@Test
	public void ownWindowShowsRecipientsAndTheAttachmentInTheirRows() throws Exception {
		DO_Mail mail = receiveWithCopies("Budget review");
		new OpenEmail().execute(Collections.singletonList(mail), UiTestUtil.windowShell());
		// Gives the new window time to open and lay out before the shells are searched.
		TestMails.pump(500);
		Shell window = null;
		// If several shells match, the last one found is used.
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof EmailDetailViewWindow)
				window = shell;
		assertNotNull(window);
		try {
			DetailHeaderComposite header = UiTestUtil.find(window, DetailHeaderComposite.class).get(0);
			List<DW_RecipientList> lists = UiTestUtil.find(header, DW_RecipientList.class);
			// subList throws if the header holds fewer than two recipient lists.
			for (DW_RecipientList list : lists.subList(0, 2)) { // To and Cc
				assertTrue(list.isVisible());
				// The size is the failure message, so a zero height shows the full dimensions.
				assertTrue(list.getSize().toString(), list.getSize().y > 0);
			}
			DW_AttachmentList attachments = UiTestUtil.find(header, DW_AttachmentList.class).get(0);
			Label caption = null;
			// Takes the last label starting with "Attachments"; if there is none, caption stays
			// null and middle throws.
			for (Label label : UiTestUtil.find(header, Label.class))
				if (label.getText().startsWith("Attachments"))
					caption = label;
			// Tolerance of 3 pixels: a caption at y 40 with height 20 has middle 50, and a list at
			// y 38 with height 26 has middle 51, which passes.
			assertEquals(middle(caption), middle(attachments), 3); // on the caption's row
		} finally {
			window.close();
		}
	}

	/**
	 * SWT bounds are relative to the parent, so comparing two middles assumes both controls share
	 * a composite.
	 */
	private static double middle(Control control) {
		Rectangle bounds = control.getBounds();
		// Dividing by 2.0 keeps the half pixel: y 10 and height 25 give 22.5.
		return bounds.y + bounds.height / 2.0;
	}

	/** A mail to the account and Bob, a copy to Carol, with a CSV file, stored as a fetch stores it. */
	private static DO_Mail receiveWithCopies(String subject) throws Exception {
		MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
		mime.setFrom("Ann Sender <ann@remote.example>");
		mime.setRecipients(Message.RecipientType.TO, "Vic <vic@localhost>, bob@localhost");
		mime.setRecipients(Message.RecipientType.CC, "carol@localhost");
		mime.setSubject(subject);
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText("Please see the figures.");
		multipart.addBodyPart(body);
		multipart.addBodyPart(TestMails.attachment("figures.csv", "text/csv", "a,b\n1,2\n"));
		mime.setContent(multipart);
		// saveChanges fills in the derived headers before the message is written out.
		mime.saveChanges();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mime.writeTo(bytes); // as it comes from the server
		// Re-parsing from bytes gives the adapter a parsed message rather than the one built in
		// memory.
		mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(bytes.toByteArray()));
		// nanoTime keeps the UID distinct on each call, so TestMails.mail finds this mail only.
		String uid = "uid-" + System.nanoTime();
		new IncomingMessageAdapter(mime, uid, account).store();
		// Notifies listeners and flushes pending UI events, so the stored mail is visible before
		// it is looked up.
		DH_Mail_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
		UiTestUtil.flush();
		return TestMails.mail(uid);
	}
}

package com.miberex.daisho.email;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.net.IncomingMessageAdapter;
import com.miberex.daisho.email.views.emailListView.EmailListView;
import com.miberex.daisho.email.views.emailListView.EmailVirtualTableViewer;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Received mails stored as a fetch stores them (IncomingMessageAdapter), and the views' tables clicked as a user does. */
public class TestMails {

	/** A mail from Ann to the account, stored and announced as FetchPOP3EmailJob does; parts are attachments. */
	public static DO_Mail receive(DO_EmailAccount account, String subject, String text, MimeBodyPart... parts) throws Exception {
		MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
		mime.setFrom("Ann Sender <ann@remote.example>");
		mime.setRecipients(Message.RecipientType.TO, account.getFromAddress());
		mime.setSubject(subject);
		mime.setSentDate(new Date());
		if (parts.length == 0)
			mime.setText(text);
		else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text);
			multipart.addBodyPart(body);
			for (MimeBodyPart part : parts)
				multipart.addBodyPart(part);
			mime.setContent(multipart);
		}
		// saveChanges sets its own Message-ID, so the header is replaced after it. The subject
		// hash plus nanoTime keeps the IDs distinct across calls.
		mime.saveChanges();
		mime.setHeader("Message-ID", "<" + subject.hashCode() + "." + System.nanoTime() + "@remote.example>");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		mime.writeTo(bytes); // as it comes from the server
		// The message is parsed again from the bytes, so the adapter sees a message read from a
		// stream, not the one built in memory.
		mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(bytes.toByteArray()));
		// Each call gets a new UID, and mail(uid) finds the stored mail by it.
		String uid = "uid-" + System.nanoTime();
		IncomingMessageAdapter adapter = new IncomingMessageAdapter(mime, uid, account);
		adapter.store();
		DH_Mail_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
		UiTestUtil.flush();
		// The mail is read back by UID, so the caller gets the stored object.
		return mail(uid);
	}

	/** The mail as stored now, by its UID (the handler keeps the UID in its MESSAGE_ID column). */
	public static DO_Mail mail(String uid) throws Exception {
		return DH_Mail_Handler.getInstance().getMailByMessageID(uid);
	}

	public static MimeBodyPart attachment(String name, String type, String content) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(content, type)));
		part.setFileName(name);
		part.setDisposition(MimeBodyPart.ATTACHMENT);
		return part;
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	public static Table list() {
		EmailListView view = (EmailListView) page().findView(E_View.EMAIL_LIST.getViewId());
		return ((EmailVirtualTableViewer) view.getSelectionProvider()).getTableViewer().getTable();
	}

	/** Clicks the row whose text (any column) equals the given text; false if there is none. */
	public static boolean click(Table table, String text) throws InterruptedException {
		// At least column 0 is checked, because a table without columns still holds its text
		// there.
		for (TableItem item : table.getItems())
			for (int c = 0; c < Math.max(1, table.getColumnCount()); c++)
				if (text.equals(item.getText(c))) {
					table.setSelection(item);
					Event event = new Event();
					event.item = item;
					table.notifyListeners(SWT.Selection, event);
					pump(500); // the e-mail list tells its listeners 300 ms after the last click
					return true;
				}
		return false;
	}

	/**
	 * Like waitFor, but for a fixed time. It also runs only on the UI thread.
	 */
	public static void pump(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
	}

	/** Clicks a label in the label view (predefined or user-defined), by its shown name. */
	public static boolean clickLabel(String name) throws Exception {
		page().showView(E_View.EMAIL_LABELS.getViewId());
		// Every table except the e-mail list is tried, so a matching row in the list is ignored.
		for (Table table : UiTestUtil.find(UiTestUtil.windowShell(), Table.class))
			if (table != list() && click(table, name))
				return true;
		return false;
	}

	/** Opens the menu as a right click does, clicks the item path (e.g. "Add label", "Customers") and closes the menus. */
	public static void clickMenu(Menu menu, String... path) {
		List<Menu> shown = new ArrayList<Menu>();
		for (String name : path) {
			// Show goes out first, so any items added by a Show listener exist before the search.
			menu.notifyListeners(SWT.Show, new Event());
			// Menus are added newest first, so the innermost menu gets Hide before its parents.
			shown.add(0, menu);
			MenuItem found = null;
			// The '&' mnemonic marks are dropped and the match is a prefix; the last matching item
			// wins.
			for (MenuItem item : menu.getItems())
				if (item.getText().replace("&", "").startsWith(name))
					found = item;
			if (found == null)
				throw new AssertionError("no menu item " + name);
			if (found.getMenu() != null)
				menu = found.getMenu();
			else {
				// Hide goes out to the open menus before the item's Selection.
				for (Menu open : shown)
					open.notifyListeners(SWT.Hide, new Event());
				found.notifyListeners(SWT.Selection, new Event());
			}
		}
		UiTestUtil.flush();
	}

	/** Clicks the mail with the subject in the e-mail list. */
	public static boolean clickMail(String subject) throws InterruptedException {
		return click(list(), subject);
	}
}

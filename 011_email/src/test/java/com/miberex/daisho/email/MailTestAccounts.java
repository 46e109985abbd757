package com.miberex.daisho.email;

import com.icegreen.greenmail.util.ServerSetup;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.imap.FolderSelectionDialog;
import com.miberex.daisho.email.pref.acc.DialogEmailAccount;
import com.miberex.daisho.email.views.emailListView.EmailListView;
import com.miberex.daisho.email.views.emailListView.EmailVirtualTableViewer;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.WorkbenchException;

/** E-mail accounts on GreenMail's test ports, stored as the account page's New dialog stores them; the inbox as the list shows it. */
public class MailTestAccounts {

	/** GreenMail's servers, on free loopback ports (other runs on this machine may hold the standard test ports). */
	public static final ServerSetup SMTP = free("smtp"), POP3 = free("pop3"), IMAP = free("imap");

	private static ServerSetup free(String protocol) {
		// Port 0 makes the system pick a free port. The socket closes on return, so GreenMail can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return new ServerSetup(socket.getLocalPort(), "127.0.0.1", protocol);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new account through the dialog; an IMAP account's folder dialog (opened by OK) gets INBOX checked. */
	public static DO_EmailAccount create(String name, String user, boolean imap) {
		DialogEmailAccount dialog = new DialogEmailAccount(UiTestUtil.windowShell(), "New", null);
		// A non-blocking open lets the test fill the fields and press OK itself, on the same
		// thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		fill(dialog.getShell(), name, user, imap);
		DO_EmailAccount account = dialog.getEmailAccount();
		account.setPop3Port(POP3.getPort()); // as the dialog's Advanced settings store them
		account.setIMAPPort(IMAP.getPort());
		account.setSmtpPort(SMTP.getPort());
		// OK opens the folder dialog only for IMAP accounts, so its handler must be registered
		// before the press below.
		if (imap)
			UiTestUtil.onNextDialog(FolderSelectionDialog.class, shell -> {
				// Only INBOX stays checked; every other folder is unchecked.
				for (TableItem item : UiTestUtil.find(shell, Table.class).get(0).getItems())
					item.setChecked(item.getText().equals("INBOX"));
				UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
			});
		UiTestUtil.press(dialog.getShell(), IDialogConstants.OK_LABEL);
		// This is the dialog's own account object, with the test ports set before OK stored it.
		return account;
	}

	/** Types into the dialog's fields: account name, address, incoming and SMTP server, login, password. */
	public static void fill(Shell shell, String name, String user, boolean imap) {
		// Every radio gets a Selection event as well, because setSelection alone fires no
		// listeners.
		for (Button radio : UiTestUtil.find(shell, Button.class))
			if ((radio.getStyle() & SWT.RADIO) != 0) { // a click on POP3 or IMAP
				radio.setSelection(radio.getText().equals(imap ? "IMAP" : "POP3"));
				radio.notifyListeners(SWT.Selection, new Event());
			}
		// The order must match the dialog's Text fields; any fields after the sixth stay
		// untouched. For example, user "max" gives the address "max@localhost" and the password
		// "pw-max".
		String[] values = { name, user + "@localhost", "127.0.0.1", "127.0.0.1", user, "pw-" + user };
		List<Text> fields = UiTestUtil.find(shell, Text.class);
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
	}

	/** Deletes the account with its mails. */
	public static void delete(DO_EmailAccount account) throws Exception {
		// The mails are deleted first, then the account.
		DH_Mail_Handler.getInstance().deleteList(account.getEmails(), null);
		DH_EmailAccount_Handler.getInstance().delete(account, null);
		UiTestUtil.flush();
	}

	public static DO_Mail mail(DO_EmailAccount account, String subject) {
		// Returns the first mail with this subject, or null. A null subject argument throws
		// NullPointerException.
		for (DO_DaishoObject object : account.getEmails())
			if (subject.equals(((DO_Mail) object).getSubject()))
				return (DO_Mail) object;
		return null;
	}

	/** The rows of the e-mail list (the inbox label is selected as the program starts), all columns. */
	public static List<String> inbox() {
		EmailListView view;
		try {
			view = (EmailListView) WorkbenchUtils.showView(E_Perspective.EMAIL, E_View.EMAIL_LIST);
		} catch (WorkbenchException e) {
			throw new IllegalStateException(e);
		}
		Table table = ((EmailVirtualTableViewer) view.getSelectionProvider()).getTableViewer().getTable();
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < table.getColumnCount(); c++)
				row.append(item.getText(c)).append('|');
			rows.add(row.toString());
		}
		return rows;
	}

	/** Pumps the UI thread (the jobs post to it) until the condition holds or 20 s pass. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// This must run on the UI thread, because elsewhere Display.getCurrent() is null. It
			// sleeps only when no event was waiting.
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		}
		return true;
	}
}

package com.miberex.daisho.v.card.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

/**
 * The vCard actions as a user reaches them: a .vcf with two cards is imported from the contact
 * table's menu, its contacts stored and the first selected; the contact selected in the table is
 * saved with the table's action, and that file imported back gives the same contact. A malformed card
 * is reported. The file dialogs are answered by typing the path, as a user does.
 */
public class VCardActionsTest {

	/**
	 * The contact table view. The test opens it and hides it afterwards only if it was not already
	 * open.
	 */
	private static final String TABLE = "com.miberex.daisho.contacts.table.ContactTableView";

	@Test
	public void importsSavesAndImportsBack() throws Exception {
		File dir = Files.createTempDirectory("vcard").toFile();
		File cards = new File(dir, "cards.vcf");
		// Two cards, Ada with one e-mail and Grace without, so the import message must begin with
		// "2 ".
		Files.write(cards.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Vcardtest;Ada;;;\r\nFN:Ada Vcardtest\r\n"
				+ "EMAIL;TYPE=INTERNET:ada@vcard.example\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Vcardtest;Grace;;;\r\nFN:Grace Vcardtest\r\nEND:VCARD\r\n")
				.getBytes(StandardCharsets.UTF_8));
		File bad = new File(dir, "bad.vcf");
		// No END:VCARD and a line without a colon; the import must report this file's path.
		Files.write(bad.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nthis is no card\r\n".getBytes(StandardCharsets.UTF_8));
		File saved = new File(dir, "saved.vcf");

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		boolean wasOpen = page.findView(TABLE) != null;
		IViewPart view = page.showView(TABLE);
		try {
			// both also stand in the File menu, beside the other contact imports and exports
			IMenuManager file = ((WorkbenchWindow) page.getWorkbenchWindow()).getMenuBarManager().findMenuUsingPath("file");
			assertNotNull(file.find("com.miberex.daisho.v.card.actions.ImportVCardAction"));
			assertNotNull(file.find("com.miberex.daisho.v.card.actions.SaveVCardAsAction"));

			IMenuManager viewMenu = view.getViewSite().getActionBars().getMenuManager();
			final List<Object> selected = new ArrayList<Object>();
			ISelectionChangedListener listener = event -> selected.add(((IStructuredSelection) event.getSelection()).getFirstElement());
			// Listening only during the first import, so index 0 is the first contact that import
			// selected.
			SelectionService.getInstance().addSelectionChangedListener(Id.CONTACT, listener);
			String message;
			try {
				message = run(viewMenu, "com.miberex.daisho.v.card.contactTable.import", cards, null);
			} finally {
				SelectionService.getInstance().removeSelectionChangedListener(Id.CONTACT, listener);
			}
			assertTrue(message, message.startsWith("2 "));
			assertEquals(1, named("Ada", "Vcardtest").size());
			assertEquals(1, named("Grace", "Vcardtest").size());
			assertEquals("the first card's contact selected", "Ada", ((DO_Contact) selected.get(0)).getFirstName());

			// the contact selected in the table is saved with the table's action, then imported back
			assertTrue("Ada's row clicked", clickRow("Ada", "Vcardtest"));
			ISelectionProvider table = view.getSite().getSelectionProvider();
			DO_Contact selectedContact = (DO_Contact) ((IStructuredSelection) table.getSelection()).getFirstElement();
			assertEquals("Ada", selectedContact.getFirstName());
			// Counted before the re-import. Importing the saved file adds one more contact rather
			// than replacing one, hence before + 1.
			int before = named(selectedContact.getFirstName(), selectedContact.getLastName()).size();
			// Saving must finish without any message dialog.
			assertNull(run(viewMenu, "com.miberex.daisho.v.card.contactTable.save", saved, table));
			String written = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
			assertTrue(written, written.contains("FN:" + selectedContact.getFullName()));

			message = run(viewMenu, "com.miberex.daisho.v.card.contactTable.import", saved, null);
			assertTrue(message, message.startsWith("1 "));
			List<DO_Contact> same = named(selectedContact.getFirstName(), selectedContact.getLastName());
			assertEquals(before + 1, same.size());
			// Every contact of that name, old and new, must have the same e-mail set; the TreeSet
			// makes order irrelevant.
			for (DO_Contact contact : same) {
				assertEquals(emails(selectedContact), emails(contact));
			}

			message = run(viewMenu, "com.miberex.daisho.v.card.contactTable.import", bad, null);
			assertTrue(message, message.contains(bad.getPath()));
		} finally {
			if (!wasOpen) {
				page.hideView(view);
			}
		}
	}

	private static void assertNull(String message) {
		assertTrue("no message expected: " + message, message == null);
	}

	/**
	 * A scan over all contacts, comparing both names exactly.
	 */
	private static List<DO_Contact> named(String firstName, String lastName) throws Exception {
		List<DO_Contact> found = new ArrayList<DO_Contact>();
		for (DO_DaishoObject object : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance())) {
			DO_Contact contact = (DO_Contact) object;
			if (lastName.equals(contact.getLastName()) && firstName.equals(contact.getFirstName()))
				found.add(contact);
		}
		return found;
	}

	/** Clicks the row of the contact table that shows both names. */
	private static boolean clickRow(String firstName, String lastName) {
		for (Table table : UiTestUtil.find(UiTestUtil.windowShell(), Table.class)) {
			for (int i = 0; table.isVisible() && i < table.getItemCount(); i++) {
				StringBuilder row = new StringBuilder();
				// A table without columns still has text in column 0.
				for (int column = 0; column < Math.max(1, table.getColumnCount()); column++)
					row.append(table.getItem(i).getText(column)).append(' ');
				if (row.indexOf(firstName) >= 0 && row.indexOf(lastName) >= 0) {
					// setSelection sends no event, so the Selection event a click would send is
					// fired by hand.
					table.setSelection(i);
					Event click = new Event();
					click.item = table.getItem(i);
					table.notifyListeners(SWT.Selection, click);
					UiTestUtil.flush();
					return true;
				}
			}
		}
		return false;
	}

	private static Set<String> emails(DO_Contact contact) {
		Set<String> emails = new TreeSet<String>();
		for (DO_Email email : contact.getAssociatedEmailAddresses())
			emails.add(email.getEmailAddress());
		return emails;
	}

	/**
	 * Runs the menu's action; the file dialog it opens gets the path typed, and the message dialog
	 * that follows, if any, is closed. Returns that message's text, or null.
	 */
	private static String run(IContributionManager menu, String id, File path, ISelectionProvider selection) {
		IContributionItem item = menu.find(id);
		assertNotNull(id, item);
		// Items added through the action bars come wrapped; the action sits on the inner item.
		if (item instanceof SubContributionItem) {
			item = ((SubContributionItem) item).getInnerItem();
		}
		IAction action = ((ActionContributionItem) item).getAction();
		final boolean save = selection != null;
		if (save) { // the table's selection, as the workbench hands it to the view's actions
			((ISelectionChangedListener) action).selectionChanged(new SelectionChangedEvent(selection, selection.getSelection()));
		}
		assertTrue(id + " enabled", action.isEnabled());
		final Display display = Display.getCurrent();
		final String typed = path.getPath();
		// Arrays, so the timer runnables can write them. done stops the Return loop once the
		// action has returned.
		final boolean[] done = new boolean[1];
		final String[] message = new String[1];
		// Ctrl+L opens the file chooser's location entry, where the path is typed
		display.timerExec(1500, () -> key(display, SWT.CTRL, 'l'));
		// In a save dialog the entry already holds text; Ctrl+A selects it so the typed path
		// replaces it.
		display.timerExec(2500, () -> {
			if (save) {
				key(display, SWT.CTRL, 'a');
			}
			for (char c : typed.toCharArray()) {
				key(display, 0, c);
			}
		});
		// Return (again while the chooser's completion takes the first) until the file dialog has
		// closed and the message dialog, if any, opened; that one is closed. After 20 s the file
		// dialog is cancelled, so that a failure cannot hang the run.
		final long end = System.currentTimeMillis() + 20000;
		// The timers fire inside the dialogs' nested event loops, which is why they are scheduled
		// before runWithEvent blocks.
		display.timerExec(3500, new Runnable() {
			public void run() {
				if (done[0]) {
					return;
				}
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog && shell.isVisible()) {
						StringBuilder text = new StringBuilder();
						for (Label label : UiTestUtil.find(shell, Label.class)) {
							text.append(label.getText());
						}
						message[0] = text.toString();
						shell.close();
						return;
					}
				}
				// Return until the 20 s deadline, then Escape; the check repeats every 700 ms.
				key(display, 0, System.currentTimeMillis() < end ? SWT.CR : SWT.ESC);
				display.timerExec(700, this);
			}
		});
		// The pointer is kept off the chooser's rows while it is open: over a row of its "Recent"
		// list (which grows with every file opened) that row's tooltip comes up, the Ctrl+L posted then
		// is lost, and the typed path goes into the chooser's search instead of its location entry.
		Point pointer = display.getCursorLocation();
		Rectangle screen = display.getPrimaryMonitor().getBounds();
		display.setCursorLocation(screen.x + screen.width - 1, screen.y + screen.height - 1);
		try {
			action.runWithEvent(new Event());
		} finally {
			// The pointer is put back even when the action throws.
			display.setCursorLocation(pointer);
		}
		// Set only after every dialog has closed, so a pending timer stops instead of typing into
		// the workbench.
		done[0] = true;
		UiTestUtil.flush();
		return message[0];
	}

	/** A key press and release, with a modifier held when one is given. */
	private static void key(Display display, int modifier, char character) {
		if (modifier != 0) {
			// The modifier goes down before the key and up after it, as in a real chord.
			post(display, SWT.KeyDown, modifier, '\0');
		}
		// Return and Escape go by their key code, characters by themselves
		int keyCode = character == SWT.CR || character == SWT.ESC ? character : 0;
		// A key-code event carries '\0' as its character, and a character event carries 0 as its
		// key code.
		post(display, SWT.KeyDown, keyCode, keyCode == 0 ? character : '\0');
		post(display, SWT.KeyUp, keyCode, keyCode == 0 ? character : '\0');
		if (modifier != 0) {
			post(display, SWT.KeyUp, modifier, '\0');
		}
	}

	private static void post(Display display, int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		// Display.post queues the event as OS input, so it reaches the native file chooser like
		// real typing.
		display.post(event);
	}
}

/*
 * The tests drive the contacts perspective's views, functions and dialogs directly on the UI
 * thread, then check the result through the core handlers instead of through widgets. A dialog
 * that would block its caller is answered in advance: UiTestUtil.onNextDialog or the local
 * onNextShell gets its action before the call that opens the dialog. Stored contacts are looked up
 * again by last name through find, so each test gives its contact a last name of its own. Widgets
 * are reached by class and position, as UiTestUtil.find returns them, so these tests depend on the
 * order in which the views build their controls.
 */
package com.miberex.daisho.contacts.detailView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.miberex.daisho.contacts.actions.groups.NewGroupDialog;
import com.miberex.daisho.contacts.functions.CopyContactFunction;
import com.miberex.daisho.contacts.functions.DeleteContactFunction;
import com.miberex.daisho.contacts.functions.NewContactFunction;
import com.miberex.daisho.contacts.functions.ToAdvancedSearchViewFunction;
import com.miberex.daisho.contacts.gui.Dialog_ChangeDatabaseOwner;
import com.miberex.daisho.contacts.gui.ModifyContactGroupsDialog;
import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.Daisho_Core;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.dialogs.ContactNewEditTelephone;
import com.miberex.daisho.gui_core.widgets.ClickableIcon;
import com.miberex.daisho.gui_core.widgets.DW_Combo;
import com.miberex.daisho.gui_core.widgets.DW_ContactName;
import com.miberex.daisho.gui_core.widgets.DW_LanguageSelection;
import com.miberex.daisho.gui_core.widgets.DW_TelephoneDetail;
import com.miberex.daisho.gui_core.widgets.PopupNameDetails;
import com.miberex.daisho.gui_core.widgets.shell.NoTrimAutoCloseShell;
import com.miberex.daisho.skype.widgets.EmailButton;
import com.miberex.daisho.skype.widgets.SkypeButtonComposite;
import com.skype.connector.Connector;
import com.skype.connector.ConnectorListener;
import com.skype.connector.ConnectorMessageEvent;
import com.skype.connector.ConnectorStatusEvent;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The contacts perspective: a contact entered in the detail view is stored with its dataset, put
 * into a new group, and deleted again; its Details tab stores e-mail addresses and Skype ids, whose
 * buttons open the composer and call through Skype; the database owner is changed; the advanced
 * search view opens.
 */
public class ContactsTest {

	/**
	 * Being static and a ClassRule, JUnit applies it once around the whole class rather than
	 * around each test.
	 */
	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	/**
	 * Passed as the selection to functions that act without existing contacts, such as creating a
	 * new one or opening the search view.
	 */
	private static final List<DO_Contact> NONE = Collections.emptyList();

	/**
	 * Scans every stored contact and returns the first whose last name equals the argument
	 * exactly, or null when none does. A contact of the same last name left in the store would be
	 * returned if it comes first in the handler's order.
	 */
	private static DO_Contact find(String lastName) throws Exception {
		for (DO_DaishoObject obj : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance()))
			if (lastName.equals(((DO_Contact) obj).getLastName()))
				return (DO_Contact) obj;
		return null;
	}

	@Test
	public void newContactIsEditedSavedGroupedAndDeleted() throws Exception {
		Shell shell = UiTestUtil.windowShell();
		assertTrue(WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST) instanceof ContactTableView);
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);

		// new contact: the detail view shows it, the company is typed into its field, Save stores it
		new NewContactFunction().execute(NONE, shell);
		// NewContactFunction leaves the new, not yet stored contact as the detail view's
		// selection, so it is read back from there.
		DO_Contact contact = (DO_Contact) ((IStructuredSelection) view.getSelectionProvider().getSelection()).getFirstElement();
		contact.setFirstName("Bruno");
		contact.setLastName("Testmann");
		// Binds the name group to the contact after its names were set on the object, before the
		// company is typed into the group's field.
		view.nameGroup.attachAttributes(contact);
		view.nameGroup.contactCompany.setText("Acme Ltd");
		view.saveCurrentContact();
		// Lets pending UI work run before the store is queried.
		UiTestUtil.flush();
		DO_Contact stored = find("Testmann");
		assertNotNull(stored);
		// The company is checked on the default business dataset, which is where the detail view
		// stores it, not on the contact itself.
		assertEquals("Acme Ltd", stored.getDefaultBusinessDataset().getCompany());

		// a new group from the group menu's dialog, then the contact is put into it
		UiTestUtil.onNextDialog(NewGroupDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				// The dialog's first Text is taken as the group name field.
				UiTestUtil.find(dialog, Text.class).get(0).setText("Customers");
				UiTestUtil.press(dialog, "OK");
			}
		});
		new NewGroupDialog(shell, DO_ContactGroup_Type.getInstance()).open();
		DO_ContactGroup group = null;
		// There is no break, so with several groups of this name the last one found is used.
		for (DO_DaishoObject obj : DH_ContactGroup_Handler.getInstance().getAll(DO_ContactGroup_Type.getInstance()))
			if ("Customers".equals(((DO_ContactGroup) obj).getGroupName()))
				group = (DO_ContactGroup) obj;
		assertNotNull(group);
		// Copied into a final local so that the anonymous ShellAction can read it.
		final String groupName = group.getGroupName();
		UiTestUtil.onNextDialog(ModifyContactGroupsDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				// Only the row whose text equals the group name is checked; other rows keep their
				// state.
				for (TableItem item : UiTestUtil.find(dialog, Table.class).get(0).getItems())
					if (groupName.equals(item.getText()))
						item.setChecked(true);
				UiTestUtil.press(dialog, "OK");
			}
		});
		new ModifyContactGroupsDialog(shell, stored).open();
		assertTrue(DH_ContactGroup_Handler.getInstance().getContacts(group).contains(stored));

		// delete after confirming
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				UiTestUtil.press(dialog, "&Yes");
			}
		});
		new DeleteContactFunction().execute(Collections.singletonList(stored), shell);
		UiTestUtil.flush();
		// After the confirmed delete, no stored contact has this last name any more.
		assertEquals(null, find("Testmann"));
	}

	@Test
	public void advancedSearchViewOpens() throws Exception {
		new ToAdvancedSearchViewFunction().execute(NONE, UiTestUtil.windowShell());
		UiTestUtil.flush();
		assertNotNull(WorkbenchUtils.findView(E_View.CONTACT_SEARCH));
		// Opening the search view must leave the detail view open.
		assertFalse(WorkbenchUtils.findView(E_View.CONTACT_DETAILS) == null);
	}

	/** Types into a detail field and leaves it, as the user does. */
	private static void type(Combo field, String text) {
		// setText fires no focus event, so FocusOut is sent by hand to run what the field does
		// when the user leaves it.
		field.setText(text);
		field.notifyListeners(SWT.FocusOut, new Event());
	}

	/**
	 * Sends a left-button press and release at the icon's centre, down before up as a real click
	 * does. For a 17 by 16 icon, integer division gives x 8 and y 8.
	 */
	private static void click(ClickableIcon icon) {
		Event event = new Event();
		event.button = 1;
		event.x = icon.getSize().x / 2;
		event.y = icon.getSize().y / 2;
		icon.notifyListeners(SWT.MouseDown, event);
		icon.notifyListeners(SWT.MouseUp, event);
	}

	@Test
	public void detailsTabStoresEmailAndSkypeIdAndItsButtonsWriteAndCall() throws Exception {
		Shell shell = UiTestUtil.windowShell();
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		new NewContactFunction().execute(NONE, shell);
		DO_Contact contact = (DO_Contact) ((IStructuredSelection) view.getSelectionProvider().getSelection()).getFirstElement();
		contact.setLastName("Detailmann");
		List<Combo> fields = UiTestUtil.find(view.additionalDetails, Combo.class); // telephone, mobile, fax, Skype, e-mail, website
		// Relies on the order of the detail combos; if that order changed, the texts would go into
		// the wrong fields.
		type(fields.get(3), "detail.mann");
		type(fields.get(4), "detail@crm.example");
		view.saveCurrentContact();
		UiTestUtil.flush();
		// With a single address, concatenateEmails yields exactly that address.
		assertEquals("detail@crm.example", find("Detailmann").getDefaultBusinessDataset().concatenateEmails());

		// the Skype id's call button calls through the Skype stand-in
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		ConnectorListener listener = new ConnectorListener() {
			public void messageSent(ConnectorMessageEvent event) {
				sent.add(event.getMessage());
			}
			public void messageReceived(ConnectorMessageEvent event) {
			}
			public void statusChanged(ConnectorStatusEvent event) {
			}
		};
		// The listener is attached only around the click and removed in finally, so it collects no
		// messages from later tests.
		Connector.getInstance().addConnectorListener(listener);
		try {
			// The third SkypeButtonComposite of the details is the Skype id's row; its first
			// ClickableIcon is the call button.
			click(UiTestUtil.find(UiTestUtil.find(view.additionalDetails, SkypeButtonComposite.class).get(2), ClickableIcon.class).get(0));
		} finally {
			Connector.getInstance().removeConnectorListener(listener);
		}
		// The whole captured message list is the failure message, so a failed check shows what was
		// sent.
		assertTrue(sent.toString(), sent.toString().contains("CALL detail.mann"));

		// the e-mail button opens the composer to the address, from the default account
		DO_EmailAccount account = DO_EmailAccount_Type.getInstance().createNewObj();
		account.setAccountName("Office");
		DH_EmailAccount_Handler.getInstance().store(account, null);
		DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment().addEmailAccount(account, true, true, true);
		Shell editor = null;
		try {
			click(UiTestUtil.find(UiTestUtil.find(view.additionalDetails, EmailButton.class).get(0), ClickableIcon.class).get(0));
			// The composer is recognised by the simple class name of the shell's data; if several
			// shells match, the last one found is used.
			for (Shell open : Display.getCurrent().getShells())
				if (open.getData() != null && open.getData().getClass().getSimpleName().equals("EmailEditor"))
					editor = open;
			assertNotNull(editor);
			// All Text contents are joined with a separator, so one contains check covers
			// whichever field holds the recipient; fields "a" and "b" give "a|b|".
			String to = "";
			for (Text text : UiTestUtil.find(editor, Text.class))
				to += text.getText() + "|";
			assertTrue(to, to.contains("detail@crm.example"));
		} finally {
			// The editor is disposed and the account deleted even when an assertion above fails.
			if (editor != null)
				editor.dispose();
			DH_EmailAccount_Handler.getInstance().delete(account, null);
		}
	}

	@Test
	public void changedDatabaseOwnerShowsAsMyRecord() throws Exception {
		DO_Contact dora = DO_Contact_Type.getInstance().createNewObj();
		dora.setLastName("Eignerin");
		DH_Contact_Handler.getInstance().store(dora, null);
		DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
		// The owner's current contact is kept so finally can restore it for later tests.
		DO_Contact before = owner.getContact();
		final String name = dora.getFullName();
		IHandlerService commands = PlatformUI.getWorkbench().getService(IHandlerService.class);
		try {
			UiTestUtil.onNextDialog(Dialog_ChangeDatabaseOwner.class, new UiTestUtil.ShellAction() {
				public void run(Shell dialog) {
					org.eclipse.swt.widgets.List list = UiTestUtil.find(dialog, org.eclipse.swt.widgets.List.class).get(0);
					// indexOf gives -1 if the name is not listed; SWT ignores an index out of
					// range, so nothing would be selected.
					list.setSelection(list.indexOf(name));
					// setSelection fires no event, so Selection is sent for the dialog to take the
					// choice.
					list.notifyListeners(SWT.Selection, new Event());
					UiTestUtil.press(dialog, "OK");
				}
			});
			commands.executeCommand("com.miberex.daisho.contacts.commands.setMyRecord", null);
			assertEquals(dora, DH_Database_Owner_Handler.getInstance().getDBOwner().getContact());
			// This second command must show the new owner's contact in the detail view.
			commands.executeCommand("com.miberex.daisho.contacts.commands.myRecord", null);
			UiTestUtil.flush();
			DetailView view = (DetailView) WorkbenchUtils.findView(E_View.CONTACT_DETAILS);
			assertEquals(dora, ((IStructuredSelection) view.getSelectionProvider().getSelection()).getFirstElement());
		} finally {
			// The owner is read again, as the command stored its own change, and the earlier
			// contact is put back.
			owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
			owner.setContact(before);
			DH_Database_Owner_Handler.getInstance().store(owner, null);
		}
	}

	/** Runs the action on the next shell of the given class that opens (no JFace window), then closes it if still open. */
	private static void onNextShell(final Class<? extends Shell> type, final UiTestUtil.ShellAction action) {
		// asyncExec runs the runnable once, the next time the event loop runs, which is inside the
		// modal loop of the shell just opened. Every visible shell of the type present at that
		// moment gets the action; if none is open yet, the action never runs.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : Display.getCurrent().getShells())
					if (type.isInstance(shell) && shell.isVisible())
						try {
							action.run(shell);
						} finally {
							if (!shell.isDisposed())
								shell.close();
						}
			}
		});
	}

	/**
	 * Gives the first element of the detail view's selection, or null when the selection is empty.
	 */
	private static DO_Contact shown(DetailView view) {
		return (DO_Contact) ((IStructuredSelection) view.getSelectionProvider().getSelection()).getFirstElement();
	}

	/**
	 * The function replaces the detail view's selection, so the contact is read after it runs; it
	 * comes back named but not stored.
	 */
	private static DO_Contact newContact(DetailView view, String lastName) {
		new NewContactFunction().execute(NONE, UiTestUtil.windowShell());
		shown(view).setLastName(lastName);
		return shown(view);
	}

	@Test
	public void numberOfANewContactIsStoredWithIt() throws Exception {
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		newContact(view, "Nummernfrau");
		// the telephone row's list, its New... button, the telephone dialog
		click(UiTestUtil.find(UiTestUtil.find(view.additionalDetails, DW_TelephoneDetail.class).get(0), ClickableIcon.class).get(0));
		// The list is found as the visible NoTrimAutoCloseShell; if several are visible, the last
		// one found is used.
		Shell list = null;
		for (Shell shell : Display.getCurrent().getShells())
			if (shell instanceof NoTrimAutoCloseShell && shell.isVisible())
				list = shell;
		// Registered before New... is pressed, so the action runs inside the telephone dialog's
		// event loop.
		onNextShell(ContactNewEditTelephone.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				UiTestUtil.find(dialog, Text.class).get(0).setText("+44 20 7946 0001");
				UiTestUtil.press(dialog, "OK");
			}
		});
		UiTestUtil.press(list, "New...");
		// The list shell is disposed by hand, since nothing else in the test closes it.
		list.dispose();
		view.saveCurrentContact();
		UiTestUtil.flush();
		// Checked with contains, since the stored number may be formatted differently from what
		// was typed.
		assertTrue(find("Nummernfrau").getDefaultBusinessDataset().concatenateTelephones(DatasetDetailType.PHONE).contains("7946"));
	}

	@Test
	public void deletingACopyLeavesTheOriginalWhole() throws Exception {
		Shell shell = UiTestUtil.windowShell();
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		DO_Contact vera = newContact(view, "Veraorg");
		type(UiTestUtil.find(view.additionalDetails, Combo.class).get(4), "vera@crm.example");
		view.saveCurrentContact();
		// The copy becomes the detail view's contact; it is renamed and stored as a contact of its
		// own.
		new CopyContactFunction().execute(Collections.singletonList(vera), shell);
		shown(view).setLastName("Verakopie");
		view.saveCurrentContact();
		UiTestUtil.flush();
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				UiTestUtil.press(dialog, "&Yes");
			}
		});
		new DeleteContactFunction().execute(Collections.singletonList(find("Verakopie")), shell);
		UiTestUtil.flush();
		// The original keeps its address after the copy's deletion, so the copy's delete must not
		// reach the original's dataset details.
		assertEquals("vera@crm.example", find("Veraorg").getDefaultBusinessDataset().concatenateEmails());
	}

	/**
	 * Keeps processing UI events for at least 600 milliseconds, so work the UI defers by a delay
	 * gets to run.
	 */
	private static void pastListDelay() {
		for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end;)
			UiTestUtil.flush();
	}

	/** The detail view's Delete button on a copy just saved (a first save, as of a new contact). */
	@Test
	public void deleteButtonDeletesACopyJustSaved() throws Exception {
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		DO_Contact ute = DO_Contact_Type.getInstance().createNewObj();
		ute.setLastName("Uteorg");
		DH_Contact_Handler.getInstance().store(ute, null);
		new CopyContactFunction().execute(Collections.singletonList(ute), UiTestUtil.windowShell());
		shown(view).setLastName("Utekopie");
		pastListDelay();
		view.saveCurrentContact();
		pastListDelay();
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell dialog) {
				UiTestUtil.press(dialog, "&Yes");
			}
		});
		// The detail view's Delete is run as its toolbar action, found by id; the cast assumes an
		// ActionContributionItem.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if ("com.miberex.daisho.contacts.detail.delete".equals(item.getId()))
				((ActionContributionItem) item).getAction().run();
		UiTestUtil.flush();
		assertEquals(null, find("Utekopie"));
	}

	@Test
	public void captionFollowsARename() throws Exception {
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		newContact(view, "Altname");
		// The name popup is a plain shell, not a JFace window, so onNextShell answers it; its
		// fourth Text takes the last name.
		onNextShell(PopupNameDetails.class, new UiTestUtil.ShellAction() {
			public void run(Shell popup) {
				UiTestUtil.find(popup, Text.class).get(3).setText("Neuname");
				UiTestUtil.press(popup, "OK");
			}
		});
		// The first icon of the name widget opens the popup, whose event loop runs the action
		// registered above.
		click(UiTestUtil.find(UiTestUtil.find(view.nameGroup, DW_ContactName.class).get(0), ClickableIcon.class).get(0));
		view.saveCurrentContact();
		// The view's caption must show the new name right after the save.
		assertEquals("Neuname", view.getContentDescription().trim());
	}

	@Test
	public void chosenDatasetStaysWhenTheDatasetListCloses() throws Exception {
		DetailView view = (DetailView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		DO_Contact zweisatz = DO_Contact_Type.getInstance().createNewObj();
		zweisatz.setLastName("Zweisatz");
		// The first call makes the default business dataset and the second adds one more, so the
		// stored contact has two business datasets to choose from.
		zweisatz.getDefaultBusinessDataset();
		zweisatz.getNewBusinessDataset();
		DH_Contact_Handler.getInstance().store(zweisatz, null);
		view.getSelectionProvider().setSelection(new StructuredSelection(zweisatz));
		UiTestUtil.flush();
		DW_ContactDataSet chooser = UiTestUtil.find(view.additionalDetails.getParent(), DW_ContactDataSet.class).get(0);
		DW_Combo combo = UiTestUtil.find(chooser, DW_Combo.class).get(0);
		// 1 - index swaps between the two entries: index 0 gives 1, index 1 gives 0.
		combo.select(1 - combo.getSelectionIndex()); // the other business dataset
		combo.notifyListeners(SWT.Selection, new Event());
		Object chosen = combo.getSelectedObj();
		// An empty action: onNextShell closes the list as soon as it is open, as the user closing
		// it.
		onNextShell(NoTrimAutoCloseShell.class, new UiTestUtil.ShellAction() {
			public void run(Shell list) {
			}
		});
		click(UiTestUtil.find(chooser, ClickableIcon.class).get(0)); // the dataset list, closed again
		assertEquals(chosen, combo.getSelectedObj());
	}

	@Test
	public void aClosedLanguageComboLeavesThePreferenceStore() throws Exception {
		// A one-element array, because the anonymous subclass cannot assign to a local variable.
		final int[] heard = new int[1];
		Shell shell = new Shell(UiTestUtil.windowShell());
		// The anonymous subclass only counts the preference changes it receives.
		new DW_LanguageSelection(shell, SWT.READ_ONLY) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				heard[0]++;
			}
		};
		shell.dispose(); // as a closed contact view disposes its children
		Daisho_Core.getDefault().getPreferenceStore().firePropertyChangeEvent("language.1", "deu", "eng");
		// After disposal, a change in the core preference store must no longer reach the widget.
		assertEquals(0, heard[0]);
	}
}

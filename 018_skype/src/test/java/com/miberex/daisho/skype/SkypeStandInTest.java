/*
 * UI tests run inside the workbench against the Skype friends reachable in the test run. They
 * cover the window menu, storing friends as contacts, the contact table's sub-menu and the export
 * wizard's checked contacts. The tests share one database, so the sub-menu test imports its friend
 * itself when no earlier test did.
 */
package com.miberex.daisho.skype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_SkypeId_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_SkypeId_Type;
import com.miberex.daisho.skype.actions.SkypeMenuManager;
import com.miberex.daisho.skype.contacts.SkypeContactImport;
import com.miberex.daisho.skype.wizard.ExportWizard;
import com.skype.Friend;
import com.skype.Skype;

import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.skype.tests): with the Skype stand-in (bundle com.skype.standin)
 * installed, the window's Skype menu offers Start Skype, import and export, and importing the Skype
 * friends stores them as contacts with their Skype ids; the contact table's Skype sub-menu offers a
 * call and a chat with a contact's Skype id; the export wizard offers the contacts with new Skype ids,
 * checked for the export.
 */
public class SkypeStandInTest {

	@Test
	public void skypeMenuOffersStartImportAndExport() {
		assertTrue(Skype.isInstalled());
		// Item texts are joined with a bar after each, so the assertions match whole labels and
		// print all of them on failure.
		String items = "";
		// Mnemonic ampersands are removed before the top-level label is matched.
		for (MenuItem top : PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().getMenuBar().getItems())
			if (top.getText().replace("&", "").equals("Skype")) {
				Menu menu = top.getMenu();
				menu.notifyListeners(SWT.Show, new Event()); // fills it, as opening it does
				for (MenuItem item : menu.getItems())
					items += item.getText() + "|";
			}
		assertTrue(items, items.contains("Start Skype|"));
		assertTrue(items, items.contains("Import Contacts from Skype...|"));
		assertTrue(items, items.contains("Export Contacts to Skype...|"));
	}

	@Test
	public void importedSkypeFriendsAreStoredAsContacts() throws Exception {
		SkypeContactImport importer = new SkypeContactImport();
		Friend[] friends = Skype.getContactList().getAllFriends();
		// The Skype contact list must hold exactly three friends.
		assertEquals(3, friends.length);
		for (Friend friend : friends)
			importer.importFriend(friend);
		// Exactly one stored id is expected, so the database must not already hold an earlier
		// import of this friend. importFriend splits the full name at its last space into first
		// and last name.
		List<?> ids = DH_SkypeId_Handler.getInstance().getSkypeIds("ben.sample", E_FilterOp.EQ);
		assertEquals(1, ids.size());
		DO_Contact contact = ((DO_SkypeId) ids.get(0)).getDaishoDataset().getDaishoContact();
		assertEquals("Ben", contact.getFirstName());
		assertEquals("Sample", contact.getLastName());
	}

	@Test
	public void contactSkypeMenuOffersCallAndChat() throws Exception {
		List<?> ids = DH_SkypeId_Handler.getInstance().getSkypeIds("ben.sample", E_FilterOp.EQ);
		// JUnit fixes no test order, so the friend is imported here when the import test has not
		// run yet.
		if (ids.isEmpty()) {
			for (Friend friend : Skype.getContactList().getAllFriends())
				if ("ben.sample".equals(friend.getId()))
					new SkypeContactImport().importFriend(friend);
			ids = DH_SkypeId_Handler.getInstance().getSkypeIds("ben.sample", E_FilterOp.EQ);
		}
		DO_Contact contact = ((DO_SkypeId) ids.get(0)).getDaishoDataset().getDaishoContact();
		Shell shell = new Shell();
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(new Object[] { contact });
		// The manager is passed as its own parent; each menuAboutToShow call rebuilds the entries
		// from the viewer's current selection.
		SkypeMenuManager menu = new SkypeMenuManager(viewer);
		menu.menuAboutToShow(menu);
		assertEquals(0, menu.getItems().length); // nothing selected
		viewer.setSelection(new StructuredSelection(contact));
		menu.menuAboutToShow(menu);
		String items = "";
		for (IContributionItem item : menu.getItems())
			items += ((ActionContributionItem) item).getAction().getText() + "|";
		// The shell is disposed before asserting, so a failure leaves no window open.
		shell.dispose();
		// Each label is the message text followed by the Skype id.
		assertTrue(items, items.contains("Call ben.sample|"));
		assertTrue(items, items.contains("Chat with ben.sample|"));
	}

	@Test
	public void exportWizardChecksContactsWithNewSkypeIds() throws Exception {
		// A new contact whose Skype id belongs to no friend, stored with that id in its business
		// dataset.
		DO_Contact contact = DO_Contact_Type.getInstance().createNewObj();
		contact.setLastName("Neuling");
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		DO_SkypeId id = DO_SkypeId_Type.getInstance().createNewObj();
		id.setSkypeId("neuling.new"); // no friend of the stand-in
		id.setDaishoDataset(dataset);
		dataset.addForStoring(id, null);
		contact.addForStoring(dataset, null);
		DH_Contact_Handler.getInstance().store(contact, null);
		ExportWizard wizard = new ExportWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
		// create builds the pages and their controls without opening the dialog, so the selection
		// page's table can be read at once.
		dialog.create();
		String checked = "";
		for (Control control : ((Composite) wizard.getPage("selection").getControl()).getChildren())
			if (control instanceof Table)
				for (TableItem item : ((Table) control).getItems())
					if (item.getChecked())
						checked += item.getText() + "|";
		// The dialog is closed before asserting, so a failure leaves it not open.
		dialog.close();
		assertTrue(checked, checked.contains("Neuling|"));
	}
}

package com.miberex.daisho.skype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DH_SkypeId_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.skype.contacts.SkypeContactImport;
import com.skype.Friend;
import com.skype.Skype;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.skype.tests): with the Skype stand-in (bundle com.skype.standin)
 * installed, the window's Skype menu offers Start Skype, import and export, and importing the Skype
 * friends stores them as contacts with their Skype ids.
 */
public class SkypeStandInTest {

	@Test
	public void skypeMenuOffersStartImportAndExport() {
		assertTrue(Skype.isInstalled());
		String items = "";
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
		assertEquals(3, friends.length);
		for (Friend friend : friends)
			importer.importFriend(friend);
		List<?> ids = DH_SkypeId_Handler.getInstance().getSkypeIds("ben.sample", E_FilterOp.EQ);
		assertEquals(1, ids.size());
		DO_Contact contact = (DO_Contact) ((DO_SkypeId) ids.get(0)).getDaishoDataset().getDaishoContact();
		assertEquals("Ben", contact.getFirstName());
		assertEquals("Sample", contact.getLastName());
	}
}

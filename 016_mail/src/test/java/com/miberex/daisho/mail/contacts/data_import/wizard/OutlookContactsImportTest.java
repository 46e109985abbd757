package com.miberex.daisho.mail.contacts.data_import.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.mail.contacts.data_import.logic.ImportedContacts;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ItemType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * A contact put into Outlook (the connector stand-in's folder) comes into Daisho through the
 * import wizard: connect, choose the Contacts folder, all contacts, import.
 */
public class OutlookContactsImportTest {

	@Test
	public void importsAContactFromOutlook() throws Exception {
		OutlookObj.getInstance().dispose();
		File store = Files.createTempDirectory("outlook").toFile();
		System.setProperty("outlook.standin.dir", store.getPath());
		OutlookContact outlookContact = (OutlookContact) new Outlook().getDefaultFolder(FolderType.CONTACTS).createItem(ItemType.CONTACT);
		outlookContact.setFirstName("Ada");
		outlookContact.setLastName("Lovelace");
		outlookContact.setEmail1Address("ada@example.org");
		outlookContact.setCompanyName("Analytical Engines");
		outlookContact.save();

		W_Contacts wizard = new W_Contacts();
		ImportContactsWizardDialog dialog = new ImportContactsWizardDialog(UiTestUtil.windowShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		try {
			UiTestUtil.press(shell, "Connect");
			waitUntilComplete(wizard.getPage(E_WizardPageNames.CONTACTS_FIRSTPAGE.getString()));
			pressNext(shell);

			IWizardPage folders = wizard.getPage(E_WizardPageNames.CONTACTS_PROFILES.getString());
			Table table = UiTestUtil.find((org.eclipse.swt.widgets.Control) folders.getControl(), Table.class).get(0);
			assertEquals(1, table.getItemCount());
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
			pressNext(shell);

			IWizardPage list = wizard.getPage(E_WizardPageNames.CONTACTS_DISPLAYLIST.getString());
			assertTrue(list.isPageComplete());
			pressNext(shell);
			waitUntilComplete(wizard.getPage(E_WizardPageNames.CONTACTS_IMPORTING.getString()));
		} finally {
			dialog.close();
		}

		boolean found = false;
		for (DO_DaishoObject object : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance())) {
			DO_Contact contact = (DO_Contact) object;
			found |= "Lovelace".equals(contact.getLastName()) && "Ada".equals(contact.getFirstName());
		}
		assertTrue("imported contact in Daisho", found);

		Daisho_OutlookContact imported = new Daisho_OutlookContact();
		imported.setEntryId(outlookContact.getEntryId());
		List<Daisho_OutlookContact> contacts = new ArrayList<Daisho_OutlookContact>();
		contacts.add(imported);
		assertTrue("Outlook mapping stored", new ImportedContacts(contacts, ExternalSystem.getInstance()).getContactsNeverImportedBefore().isEmpty());
	}

	private static void pressNext(Shell shell) {
		for (Button button : UiTestUtil.find(shell, Button.class)) {
			if (button.getText().replace("&", "").startsWith("Next")) {
				assertTrue("Next enabled", button.isEnabled());
				button.notifyListeners(SWT.Selection, new Event());
				UiTestUtil.flush();
				return;
			}
		}
		throw new AssertionError("no Next button");
	}

	private static void waitUntilComplete(IWizardPage page) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!page.isPageComplete() && System.currentTimeMillis() < end) {
			UiTestUtil.flush();
			Thread.sleep(50);
		}
		UiTestUtil.flush();
		assertTrue(page.getName() + " complete", page.isPageComplete());
	}
}

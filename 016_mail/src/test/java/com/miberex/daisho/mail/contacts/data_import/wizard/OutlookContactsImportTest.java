/*
 * Drives the contact import wizard end to end against an Outlook store kept in a fresh temporary
 * directory, then checks the Daisho contact store and the stored Outlook mapping. Each test
 * disposes the shared OutlookObj and points the outlook.standin.dir system property at an empty
 * temporary directory before any Outlook is created, then seeds items there through the connector
 * or as raw files. importAll presses the wizard's buttons page by page as a user would, and leaves
 * the dialog open for the caller. pressNext and waitUntilComplete pump the SWT display so that
 * work a page does later has finished before the next step, and find looks up stored contacts by
 * name.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.mail.contacts.data_import.logic.ImportedContacts;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.miberex.daisho.mail.viewer.TextModelTable;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.item.ItemType;

import de.kupzog.ktable.KTable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * A contact put into Outlook (the connector stand-in's folder) comes into Daisho through the
 * import wizard: connect, choose the Contacts folder, all contacts, import.
 */
public class OutlookContactsImportTest {

	/**
	 * Seeds one contact with a name, an e-mail and a company, runs the whole wizard, and checks
	 * two results: a Daisho contact with that first and last name exists, and the Outlook entry id
	 * is no longer reported as never imported.
	 */
	@Test
	public void importsAContactFromOutlook() throws Exception {
		// Same order as newOutlook: dispose, set the property, and only then construct Outlook.
		// The steps are written inline here because the created contact is kept for the mapping
		// check.
		OutlookObj.getInstance().dispose();
		File store = Files.createTempDirectory("outlook").toFile();
		System.setProperty("outlook.standin.dir", store.getPath());
		// The item is cast to OutlookContact because CONTACT is the type asked for; save() at the
		// end writes it into the temporary store the wizard reads.
		OutlookContact outlookContact = (OutlookContact) new Outlook().getDefaultFolder(FolderType.CONTACTS).createItem(ItemType.CONTACT);
		outlookContact.setFirstName("Ada");
		outlookContact.setLastName("Lovelace");
		outlookContact.setEmail1Address("ada@example.org");
		outlookContact.setCompanyName("Analytical Engines");
		outlookContact.save();

		W_Contacts wizard = new W_Contacts();
		ImportContactsWizardDialog dialog = importAll(wizard);
		// importAll closes the dialog itself only when a step fails, so the caller closes it once
		// the import has completed.
		dialog.close();

		// found is OR-ed over every stored contact, so contacts left in the store by other tests
		// don't disturb the check, and duplicates of the name also pass.
		boolean found = false;
		for (DO_DaishoObject object : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance())) {
			DO_Contact contact = (DO_Contact) object;
			found |= "Lovelace".equals(contact.getLastName()) && "Ada".equals(contact.getFirstName());
		}
		assertTrue("imported contact in Daisho", found);

		// A Daisho_OutlookContact carrying only the entry id is passed to ImportedContacts; an
		// empty never-imported list means a mapping for that id was stored against the external
		// system.
		Daisho_OutlookContact imported = new Daisho_OutlookContact();
		imported.setEntryId(outlookContact.getEntryId());
		List<Daisho_OutlookContact> contacts = new ArrayList<Daisho_OutlookContact>();
		contacts.add(imported);
		assertTrue("Outlook mapping stored", new ImportedContacts(contacts, ExternalSystem.getInstance()).getContactsNeverImportedBefore().isEmpty());
	}

	/** An item put into Outlook's folder without its times has its file's, as Outlook gives every item. */
	@Test
	public void importsAnItemWithoutTimesWithItsFilesTime() throws Exception {
		// newOutlook gives an Outlook on an empty temporary root, so the Contacts folder holds
		// only the file written next.
		Outlook outlook = newOutlook();
		File item = new File(new File(outlook.getRoot(), FolderType.CONTACTS.getFolderName()), "linus.item");
		// The file is written directly as ISO-8859-1 key=value lines instead of through the
		// connector, so it carries only the type and the two names and no time fields.
		Files.write(item.toPath(), "Type=CONTACT\nFirstName=Linus\nLastName=Timestest\n".getBytes("ISO-8859-1"));

		importAll(new W_Contacts()).close();

		assertNotNull("imported contact in Daisho", find("Linus", "Timestest"));
		Daisho_OutlookContact imported = new Daisho_OutlookContact();
		imported.setEntryId(outlook.entryIdOf(item));
		// The expected modification date is the file's own lastModified;
		// getContactsModifiedSinceLastImport comes back empty only if the stored mapping has that
		// same time, and any other stored time would list the contact as modified.
		imported.setLastModificationDate(new Date(item.lastModified()));
		List<Daisho_OutlookContact> contacts = new ArrayList<Daisho_OutlookContact>();
		contacts.add(imported);
		ImportedContacts importedContacts = new ImportedContacts(contacts, ExternalSystem.getInstance());
		assertTrue("mapping stored", importedContacts.getContactsNeverImportedBefore().isEmpty());
		assertTrue("mapping has the file's time", importedContacts.getContactsModifiedSinceLastImport().isEmpty());
	}

	/**
	 * An Outlook contact whose name is that of a Daisho contact with one dataset: the conflicts page
	 * shows the Outlook phone and address and the conflicting fields, and Merge adds them.
	 */
	@Test
	public void conflictsPageMergesIntoAContactWithOneDataset() throws Exception {
		// The Daisho contact gets the same first and last name; getDefaultBusinessDataset is
		// called with its result unused before storing, and the assertion then checks that the
		// stored contact has exactly one dataset.
		DO_Contact grace = DO_Contact_Type.getInstance().createNewObj();
		grace.setFirstName("Grace");
		grace.setLastName("Conflicttest");
		grace.getDefaultBusinessDataset();
		DH_Contact_Handler.getInstance().store(grace, null);
		assertEquals(1, find("Grace", "Conflicttest").getAllDatasets().size());

		// The Outlook contact matches the name and adds an e-mail, a business phone and a full
		// business address, so the import meets a contact that already exists by that name.
		OutlookContact outlookContact = (OutlookContact) newOutlook().getDefaultFolder(FolderType.CONTACTS).createItem(ItemType.CONTACT);
		outlookContact.setFirstName("Grace");
		outlookContact.setLastName("Conflicttest");
		outlookContact.setEmail1Address("grace@conflict.example");
		outlookContact.setBusinessTelephoneNumber("5550100");
		outlookContact.setBusinessAddressStreet("1 Harbor Road");
		outlookContact.setBusinessAddressCity("Arlington");
		outlookContact.setBusinessAddressPostalCode("22201");
		outlookContact.setBusinessAddressCountry("USA");
		outlookContact.save();

		W_Contacts wizard = new W_Contacts();
		ImportContactsWizardDialog dialog = importAll(wizard);
		try {
			// importAll stops once the importing page is complete; one more Next brings up the
			// conflicts page.
			pressNext(dialog.getShell());
			IWizardPage page = wizard.getPage(E_WizardPageNames.CONTACTS_CONFLICTS.getString());
			Control control = page.getControl();
			// The conflicts page's first SWT List is expected to hold exactly one entry. The
			// Selection event is fired by hand because setSelection sends no event, and that event
			// is what fills the labels and table checked below.
			org.eclipse.swt.widgets.List list = UiTestUtil.find(control, org.eclipse.swt.widgets.List.class).get(0);
			assertEquals(1, list.getItemCount());
			list.setSelection(0);
			list.notifyListeners(SWT.Selection, new Event());

			List<String> texts = new ArrayList<String>();
			for (Label label : UiTestUtil.find(control, Label.class))
				texts.add(label.getText());
			assertTrue(texts.toString(), texts.contains("5550100"));
			// The address label is expected as one text: street, newline, city-postal code,
			// newline, country, so any change to that format breaks this check.
			assertTrue(texts.toString(), texts.contains("1 Harbor Road\nArlington-22201\nUSA"));
			TextModelTable conflicts = (TextModelTable) UiTestUtil.find(control, KTable.class).get(0).getModel();
			// A row count above the fixed header rows means at least one conflicting field is
			// listed.
			assertTrue("conflicting fields", conflicts.doGetRowCount() > conflicts.getFixedHeaderRowCount());

			// After Merge the list is expected to be empty; the e-mail check below, run after the
			// dialog closes, looks at the contact that find returns for that name.
			UiTestUtil.press(dialog.getShell(), "Merge");
			assertEquals(0, list.getItemCount());
		} finally {
			dialog.close();
		}
		List<String> emails = new ArrayList<String>();
		for (DO_Email email : find("Grace", "Conflicttest").getAssociatedEmailAddresses())
			emails.add(email.getEmailAddress());
		assertTrue(emails.toString(), emails.contains("grace@conflict.example"));
	}

	/** Opens the wizard and goes through it as a user: connect, the Contacts folder, all contacts, import. */
	private static ImportContactsWizardDialog importAll(W_Contacts wizard) throws InterruptedException {
		ImportContactsWizardDialog dialog = new ImportContactsWizardDialog(UiTestUtil.windowShell(), wizard);
		// With blocking off, open() returns at once, so the test can drive the dialog on the same
		// UI thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		try {
			// After Connect, waitUntilComplete polls the first page for up to 20 seconds until it
			// reports complete.
			UiTestUtil.press(shell, "Connect");
			waitUntilComplete(wizard.getPage(E_WizardPageNames.CONTACTS_FIRSTPAGE.getString()));
			pressNext(shell);

			IWizardPage folders = wizard.getPage(E_WizardPageNames.CONTACTS_PROFILES.getString());
			Table table = UiTestUtil.find(folders.getControl(), Table.class).get(0);
			// The fresh store is expected to show exactly one folder row; Selection is fired by
			// hand because setSelection sends no event.
			assertEquals(1, table.getItemCount());
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
			pressNext(shell);

			IWizardPage list = wizard.getPage(E_WizardPageNames.CONTACTS_DISPLAYLIST.getString());
			// The display list page must already be complete, with nothing selected here, before
			// Next is pressed.
			assertTrue(list.isPageComplete());
			pressNext(shell);
			// Completion of the importing page marks the end of the import.
			waitUntilComplete(wizard.getPage(E_WizardPageNames.CONTACTS_IMPORTING.getString()));
		} catch (RuntimeException | Error e) {
			dialog.close();
			throw e;
		}
		return dialog;
	}

	/** A fresh, empty Outlook (the stand-in's folder). */
	private static Outlook newOutlook() throws Exception {
		// Order matters: dispose the shared OutlookObj, then set the property, then construct
		// Outlook.
		OutlookObj.getInstance().dispose();
		File store = Files.createTempDirectory("outlook").toFile();
		System.setProperty("outlook.standin.dir", store.getPath());
		return new Outlook();
	}

	/**
	 * Returns the first stored contact whose first and last names equal the arguments exactly, or
	 * null when none does. equals is called on the arguments, so a contact with null names simply
	 * doesn't match.
	 */
	private static DO_Contact find(String firstName, String lastName) throws Exception {
		for (DO_DaishoObject object : DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance())) {
			DO_Contact contact = (DO_Contact) object;
			if (lastName.equals(contact.getLastName()) && firstName.equals(contact.getFirstName()))
				return contact;
		}
		return null;
	}

	/**
	 * Finds the Next button by its label with any & mnemonic removed, e.g. "&Next >" becomes "Next
	 * >". It asserts that the button is enabled, fires Selection and flushes pending UI work, and
	 * throws an AssertionError when no button matches.
	 */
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

	/**
	 * Polls every 50 ms while flushing the display, for at most 20000 ms, then flushes once more
	 * and asserts completion, so a timeout fails with the page's name in the message.
	 */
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

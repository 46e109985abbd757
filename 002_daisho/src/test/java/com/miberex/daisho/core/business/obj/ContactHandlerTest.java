/*
 * Stores contacts the way the contact screens do, with a default business dataset holding phone,
 * website and e-mail details. It checks that the e-mail, phone and website handlers find them,
 * that reloads, edits, clones and copies keep the values, and that a delete removes the details.
 * Other tests cover a birthday found across a year end, a calendar access row with a nulled time
 * column, and access rights per contact. They also cover a revoke blocked by a table lock and an
 * address stored from another thread. Tests that store contacts delete them again in finally
 * blocks.
 */
package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_CalAccess_Type.E_DaishoCalAccessAttr;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.core.interfaces.IAccessControl;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.internet.InternetAddress;

import org.junit.Test;

/** Job 3, contacts: stored as the contact screens and the first-start wizard store them. */
public class ContactHandlerTest {

	@Test
	public void contactWithDatasetPhoneWebsiteAndEmailIsStoredFoundChangedDeleted() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DH_EmailAddress_Handler emails = DH_EmailAddress_Handler.getInstance();
		TestDB.Events events = new TestDB.Events();
		contacts.addObjectTypeListener(events);
		InternetAddress address = new InternetAddress("ada@engines.example");
		// The address must not be known yet, so the key found later comes from this store.
		assertNull(emails.getContactKeyForEmailAdress(address));

		DO_Contact contact = new DO_Contact();
		contact.setFirstName("Ada");
		contact.setLastName("Lovelace");
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		dataset.setCompany("Engines Ltd");
		// The dataset is attached to the contact and the details to the dataset, each marked for
		// storing, so the single store of the contact below writes them together.
		contact.addForStoring(dataset, null);
		DO_Telephone phone = new DO_Telephone();
		phone.setValue("+44 20 7946 0958");
		phone.setDefault(true);
		dataset.addForStoring(phone, null);
		DO_Website site = new DO_Website();
		site.setValue("www.engines.example");
		site.setDefault(true);
		dataset.addForStoring(site, null);
		// The same two-argument constructor is used in copiedEmailAddressKeepsItsValues, where the
		// true is read back through isDefault.
		dataset.addForStoring(new DO_Email(address.getAddress(), true), null);
		contacts.store(contact, null);
		TestDB.pump();
		PrimaryKey key = contact.getPrimaryKey();

		// found as the mail viewer (sender), the phone and the website searches find it
		assertEquals(key, emails.getContactKeyForEmailAdress(new InternetAddress("ADA@Engines.example")));
		DO_Telephone found = (DO_Telephone) DH_Telephone_Handler.getInstance()
				.getPhoneNumbers("+44 20 7946 0958", E_FilterOp.EQ, DatasetDetailType.PHONE).get(0);
		// The system format drops the spaces of the entered number: "+44 20 7946 0958" becomes
		// "+442079460958", while getPersonalFormat below keeps them.
		assertEquals("+442079460958", found.getSystemFormat());
		assertEquals(1, DH_Website_Handler.getInstance().getWebsites("engines", E_FilterOp.LIKE).size());

		DO_Contact loaded = (DO_Contact) contacts.getOne_forced(key);
		DO_Dataset ds = loaded.getDefaultBusinessDataset();
		assertEquals("Engines Ltd", ds.getCompany());
		assertEquals("+44 20 7946 0958", ds.getDefaultTelephone().getPersonalFormat());
		assertEquals("www.engines.example", ds.getDefaultWebsite().getWebsiteAddress());
		assertEquals(address.getAddress(), ds.getDefaultEmail().getEmailAddress());

		loaded.setLastName("King");
		contacts.store(loaded, null);
		assertEquals("King", ((DO_Contact) contacts.getOne_forced(key)).getLastName());

		// deleting the contact takes its dataset and details with it
		contacts.delete(loaded, null);
		assertNull(contacts.getOne_forced(key));
		TestDB.pump();
		// The address lookup, the e-mail search and the website search all come back empty, though
		// only the contact itself was passed to delete.
		assertNull(emails.getContactKeyForEmailAdress(address));
		assertTrue(emails.getEmails(address.getAddress(), E_FilterOp.EQ).isEmpty());
		assertTrue(DH_Website_Handler.getInstance().getWebsites("engines", E_FilterOp.LIKE).isEmpty());
		// The contacts listener heard one creation, one update and one deletion; storing the
		// dataset and details with the contact added no further events to this list.
		assertEquals(Arrays.asList("created1", "updated1", "deleted1"), events.seen);
	}

	@Test
	public void birthdayInAWeekAcrossTheNewYearIsFound() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact contact = new DO_Contact();
		contact.setFirstName("Janus");
		contact.setLastName("Newyear");
		// Born 2 January, so the 2031 birthday lies inside a span that starts in December 2030 and
		// the search has to cross the year end.
		contact.setBirthDate(new GregorianCalendar(1980, Calendar.JANUARY, 2).getTime());
		contacts.store(contact, null);
		try {
			// the week view of 30 December to 5 January asks for this span
			boolean found = false;
			for (DO_Contact c : contacts.getAllBirthdays(new GregorianCalendar(2030, Calendar.DECEMBER, 30),
					new GregorianCalendar(2031, Calendar.JANUARY, 5), false))
				found |= c.getPrimaryKey().equals(contact.getPrimaryKey());
			assertTrue(found);
		} finally {
			contacts.delete(contact, null);
		}
	}

	@Test
	public void calendarAccessIsStoredAndLoadedWithAnEmptyTime() throws Exception {
		Connection db = TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Access");
		contacts.store(contact, null);
		DO_CalAccess_Type type = DO_CalAccess_Type.getInstance();
		DO_CalAccess access = (DO_CalAccess) type.createNewObj();
		access.setContact(contact);
		// Tuesday's start time is set to 9:30; the assertion reads only its minute.
		access.setStartTime(Calendar.TUESDAY, new GregorianCalendar(2031, Calendar.MARCH, 4, 9, 30));
		DH_CalAccess_Handler.getInstance().store(access, null);
		try {
			// a time column that an upgrade adds is empty in the rows stored before
			db.createStatement().executeUpdate("UPDATE " + type.getSQLFullTablename() + " SET "
					+ type.getAttrType(E_DaishoCalAccessAttr.MON_FROM.def.getAttrID()).getSQL_ColumNames().get(0) + " = NULL");
			DO_CalAccess loaded = (DO_CalAccess) DH_CalAccess_Handler.getInstance().getOne_forced(access.getPrimaryKey());
			// The row loads although Monday's time is NULL, and Tuesday's 9:30 survives with
			// minute 30.
			assertEquals(30, loaded.getStartTime(Calendar.TUESDAY).get(Calendar.MINUTE));
		} finally {
			contacts.delete(contact, null);
			TestDB.pump();
		}
	}

	@Test
	public void accessTableOfAContactShowsNoRightsOfAnother() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact owner = new DO_Contact(), other = new DO_Contact();
		owner.setLastName("Owner");
		other.setLastName("Other");
		contacts.store(owner, null);
		contacts.store(other, null);
		DO_Context context = (DO_Context) DO_ContextType.getInstance().createNewObj();
		context.setColor(context.getColor());
		DH_ContextHandler.getInstance().store(context, null);
		DO_AccessControl rights = (DO_AccessControl) DO_AccessControlType.getInstance().createNewObj();
		rights.setContact(owner);
		rights.setObject(context);
		rights.setEntryObjectType(DO_ContextType.getInstance());
		DH_AccessControl_Handler.getInstance().store(rights, null);
		try {
			// The left outer join may give rows without rights for the other contact, but none may
			// carry the owner's key.
			for (IAccessControl row : DH_AccessControl_Handler.getInstance()
					.getLeftOuterJoinWithAccessControl(DO_ContextType.getInstance(), other, null))
				assertNotEquals(owner.getPrimaryKey(), ((DO_AccessControl) row).getContactKey());
		} finally {
			DH_ContextHandler.getInstance().delete(context, null);
			contacts.delete(owner, null);
			contacts.delete(other, null);
			TestDB.pump();
		}
	}

	@Test
	public void remoteQueryWithoutAccessControlGivesNoRows() throws Exception {
		TestDB.open();
		// With no access control passed and 1 as the last argument, the remote query yields an
		// empty list.
		assertTrue(DH_Contact_Handler.getInstance().getAllForRemote(DO_Contact_Type.getInstance(), null, null, 1).isEmpty());
	}

	@Test
	public void failedRevokeOfAccessIsReported() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact owner = new DO_Contact();
		owner.setLastName("Revoked");
		contacts.store(owner, null);
		DO_Context context = (DO_Context) DO_ContextType.getInstance().createNewObj();
		context.setColor(context.getColor());
		DH_ContextHandler.getInstance().store(context, null);
		DO_AccessControl rights = (DO_AccessControl) DO_AccessControlType.getInstance().createNewObj();
		rights.setContact(owner);
		rights.setObject(context);
		rights.setEntryObjectType(DO_ContextType.getInstance());
		DH_AccessControl_Handler.getInstance().store(rights, null);
		boolean reported = false;
		// another connection may read the access table but lets no one change it
		try (AutoCloseable lock = TestDB.lockTable(DO_AccessControlType.getInstance().getSQLFullTablename(), "SHARE")) {
			// revokeAccess has to change the locked table. The DaishoDB_Exception it throws is
			// caught and recorded, while any other exception escapes and fails the test.
			DH_AccessControl_Handler.getInstance().revokeAccess(owner, DO_ContextType.getInstance(), context);
		} catch (DaishoDB_Exception e) {
			reported = true;
		} finally {
			DH_ContextHandler.getInstance().delete(context, null);
			contacts.delete(owner, null);
			TestDB.pump();
		}
		// Asserted after the cleanup, so a revoke that did not throw fails the test only once its
		// data is gone.
		assertTrue(reported);
	}

	@Test
	public void addressStoredOnAnotherThreadIsFoundOnThisOne() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DH_EmailAddress_Handler emails = DH_EmailAddress_Handler.getInstance();
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Hopper");
		contact.getDefaultBusinessDataset().setCompany("Compilers Ltd");
		contacts.store(contact, null);
		TestDB.pump();
		InternetAddress address = new InternetAddress("grace@compilers.example");
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			// A lookup on this thread before the store, so a miss seen here must not hide the
			// address stored afterwards.
			assertNull(emails.getContactKeyForEmailAdress(address));
			// an import or sync job stores the address on its own thread
			DO_Email email = new DO_Email(address.getAddress(), true);
			email.setDaishoDataset(contact.getDefaultBusinessDataset());
			other.submit(() -> {
				DH_EmailAddress_Handler.getInstance().store(email, null);
				return null;
			}).get();
			assertEquals(contact.getPrimaryKey(), emails.getContactKeyForEmailAdress(address));
		} finally {
			other.shutdown();
			contacts.delete(contact, null);
			TestDB.pump();
		}
	}

	@Test
	public void clonedContactShowsItsDatasetsAsTheyAre() throws Exception {
		TestDB.open();
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Babbage");
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		dataset.setCompany("Engines Ltd");
		dataset.addForStoring(new DO_Email("charles@engines.example", true), null);
		contacts.store(contact, null);
		try {
			// the dashboard shows a clone of the contact it lists, with its details loaded
			DO_Contact loaded = (DO_Contact) contacts.getOne_forced(contact.getPrimaryKey());
			// The company is changed only in memory, and the e-mails are loaded before cloning;
			// the clone must show both.
			loaded.getDefaultBusinessDataset().setCompany("Analytical Ltd");
			loaded.getDefaultBusinessDataset().getEmails();
			DO_Dataset cloned = ((DO_Contact) loaded.clone()).getDefaultBusinessDataset();
			assertEquals("Analytical Ltd", cloned.getCompany());
			assertEquals(1, cloned.getEmails().size());
		} finally {
			contacts.delete(contact, null);
			TestDB.pump();
		}
	}

	@Test
	public void copiedEmailAddressKeepsItsValues() {
		// No database is opened: copy works on the object alone and must carry the address and the
		// default flag.
		DO_Email copy = (DO_Email) new DO_Email("ada@engines.example", true).copy();
		assertEquals("ada@engines.example", copy.getEmailAddress());
		assertTrue(copy.isDefault());
	}

	@Test
	public void newDatasetIsNotModified() {
		// A dataset just constructed, before any setter, reports no modification.
		assertFalse(new DO_Dataset().isModified());
	}
}

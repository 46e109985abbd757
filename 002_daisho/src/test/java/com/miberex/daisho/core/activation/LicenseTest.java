/*
 * Runs a fresh database through the trial rules. It starts unregistered with the full trial
 * length, and the days left shrink as the stored creation date is moved back. The contact handler
 * stops accepting contacts at CONTACT_LIMIT. Each change is undone in a finally block: the
 * creation date is reset to now and the marked contacts are deleted, so later tests again see a
 * fresh trial.
 */
package com.miberex.daisho.core.activation;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;
import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_DatabaseInformation_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DatabaseInformation;
import com.miberex.daisho.core.interfaces.IDaishoLicensing;

import java.util.GregorianCalendar;

import org.junit.Test;

/** Job 5: a fresh database runs as a trial, and the trial's gates hold. */
public class LicenseTest {

	/**
	 * Moves the trial start back by storing a creation date that lies the given milliseconds in
	 * the past.
	 */
	private static void trialStartedAgo(long millis) throws Exception {
		DO_DatabaseInformation info = DH_DatabaseInformation_Handler.getInstance().get();
		GregorianCalendar start = new GregorianCalendar();
		start.setTimeInMillis(System.currentTimeMillis() - millis);
		info.setDateOfCreation(start);
		DH_DatabaseInformation_Handler.getInstance().store(info, null);
	}

	@Test
	public void freshDatabaseIsAnUnregisteredTrialWithAContactLimit() throws Exception {
		TestDB.open();
		RegistrationImpl registration = RegistrationImpl.getInstance();
		assertEquals(LicenseStatus.NOT_REGISTERED, LicenseUtil.getStatus());
		assertFalse(LicenseUtil.isFullLicense());
		assertFalse(LicenseUtil.isValid("AAAA-BBBB-CCCC-DDDD", "Ada", "King", "ada@example.org", "1"));
		assertTrue(registration.isTrial());
		assertEquals(IDaishoLicensing.TRIAL_DAYS, registration.daysLeftInTrial());
		long day = IDaishoLicensing.ONE_DAY;
		try {
			// Half-day offsets keep the expected count away from a day boundary: 10.5 days gone
			// leaves 20 days, and 29.5 days gone leaves 1.
			trialStartedAgo(10 * day + day / 2);
			assertEquals(20, registration.daysLeftInTrial());
			trialStartedAgo(29 * day + day / 2);
			assertEquals(1, registration.daysLeftInTrial());
			assertFalse(registration.isTrialOver());
			// One second past 30 days, no days remain and the trial counts as over.
			trialStartedAgo(30 * day + 1000);
			assertEquals(0, registration.daysLeftInTrial());
			assertTrue(registration.isTrialOver());
		} finally {
			trialStartedAgo(0);
		}

		// the dataset dialog stores a contact only while the trial has room for it
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact_Type type = DO_Contact_Type.getInstance();
		BLeafFilter marked = new BLeafFilter(type.getAttrType(DO_Contact_Type.E_DaishoContactAttr.COMMENT.def.getAttrID()),
				E_FilterOp.EQ, "limit");
		try {
			// The loop runs at most CONTACT_LIMIT + 1 times and stops as soon as canStoreContact
			// refuses, so a total of exactly CONTACT_LIMIT contacts shows the refusal came at the
			// limit.
			for (int i = 0; i <= DH_Contact_Handler.CONTACT_LIMIT && contacts.canStoreContact(new DO_Contact()); i++) {
				DO_Contact next = new DO_Contact();
				next.setComment("limit");
				contacts.store(next, null);
			}
			assertEquals(DH_Contact_Handler.CONTACT_LIMIT, contacts.getAll(type).size());
		} finally {
			// The COMMENT filter deletes the contacts the loop marked "limit", which frees room
			// again for the final check.
			contacts.deleteAll(type, marked, null);
		}
		assertTrue(contacts.canStoreContact(new DO_Contact()));
	}
}

/*
 * Checks that a contact whose default business dataset holds one default website gets exactly one
 * URL from VCard21Functions.getUrls.
 */
package com.miberex.daisho.vcard;

import static org.junit.Assert.assertEquals;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Website;

import org.junit.Test;

/** The vCard 2.1 properties made from a contact. */
public class VCard21FunctionsTest {

	@Test
	public void theWebsiteOfTheDefaultDatasetIsOnTheCardOnce() {
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Webber");
		DO_Website site = new DO_Website();
		site.setValue("http://www.webber.example");
		site.setDefault(true);
		contact.getDefaultBusinessDataset().addForStoring(site, null);
		// A count of 1 means the default site is neither left out nor listed twice.
		assertEquals(1, VCard21Functions.getUrls(contact).size());
	}
}

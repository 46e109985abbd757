package com.miberex.daisho.contacts.advancedSearch;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.E_ContactSearchFields;
import com.miberex.daisho.core.utils.FourWayMap;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

/**
 * The advanced contact search by birthday.
 */
public class AdvancedContactSearchTest {

	@Test
	public void birthdaysAreFoundAcrossTheEndOfAMonth() throws Exception {
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Marchborn");
		// 2031 is not a leap year, so five days ahead of 26 February reach 1 March as the third
		// day; the birth year differs, so only day and month must match.
		contact.setBirthDate(new GregorianCalendar(1980, Calendar.MARCH, 1).getTime());
		// Stored before the search and deleted in finally, so a failed assertion leaves no contact
		// behind.
		contacts.store(contact, null);
		try {
			// 26 February and the five days ahead, up to 3 March
			AdvancedContactSearch search = new AdvancedContactSearch(Collections.singletonList(new FourWayMap(
					E_ContactSearchFields.BDAY, null,
					E_Date.FIXED.getCode() + ",2031-02-26," + E_Date.RANGE_AHEAD.getCode() + ",5", null)));
			List<String> found = new ArrayList<String>();
			for (DO_DaishoObject obj : contacts.getAll(DO_Contact_Type.getInstance(), search.bigFilter))
				found.add(((DO_Contact) obj).getLastName());
			assertTrue(found.toString(), found.contains("Marchborn"));
		} finally {
			contacts.delete(contact, null);
			if (WorkbenchUtils.findView(E_View.CONTACT_LIST) != null)
				AdvancedContactSearch.resetSearch();
		}
	}
}

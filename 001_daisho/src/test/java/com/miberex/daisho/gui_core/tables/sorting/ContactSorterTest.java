package com.miberex.daisho.gui_core.tables.sorting;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): contacts sort by a field that some of them leave unset.
 */
public class ContactSorterTest {

	@Test
	public void anUnsetFieldSortsBeforeASetOne() {
		DS_ContactSorter sorter = new DS_ContactSorter(DS_ContactSorter.E_ContactField.MIDDLE_NAME);
		// An unset value counts as smaller, so contacts without the field come first in ascending
		// order.
		assertTrue(sorter.compare("Anne", null) > 0);
		assertTrue(sorter.compare(null, "Anne") < 0);
	}
}

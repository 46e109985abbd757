/*
 * Checks the advanced contact search against stored data in a running workbench kept for the whole
 * class. The tests cover a birthday range crossing from February into March, a number search that
 * must separate fax from telephone entries, and two criteria joined by AND. Each test stores its
 * own contacts, deletes them in a finally block, and resets the search so the contact list is
 * unfiltered for the next test. Two tests read the result from the contact list table; the
 * birthday test reads it from the search's filter directly.
 */
package com.miberex.daisho.contacts.advancedSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.business.obj.DH_CodeTableVar_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.utils.E_ContactSearchFields;
import com.miberex.daisho.core.utils.FourWayMap;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.widgets.DW_CodestableVar;

/**
 * The advanced contact search by birthday, by number and by level with industry.
 */
public class AdvancedContactSearchTest {

	/**
	 * Keeps one workbench for every test; the table-based tests open the contacts perspective in
	 * it.
	 */
	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	@Test
	public void birthdaysAreFoundAcrossTheEndOfAMonth() throws Exception {
		DH_Contact_Handler contacts = DH_Contact_Handler.getInstance();
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Marchborn");
		// 1 March lies just past February, so it is found only if the range wraps into the next
		// month.
		contact.setBirthDate(new GregorianCalendar(1980, Calendar.MARCH, 1).getTime());
		contacts.store(contact, null);
		try {
			// 26 February and the five days ahead, up to 3 March
			AdvancedContactSearch search = new AdvancedContactSearch(Collections.singletonList(new FourWayMap(
					E_ContactSearchFields.BDAY, null,
					E_Date.FIXED.getCode() + ",2031-02-26," + E_Date.RANGE_AHEAD.getCode() + ",5", null)));
			// The search's filter is applied through the handler, not through the table, so this
			// test needs no open view.
			List<String> found = new ArrayList<String>();
			for (DO_DaishoObject obj : contacts.getAll(DO_Contact_Type.getInstance(), search.bigFilter))
				found.add(((DO_Contact) obj).getLastName());
			assertTrue(found.toString(), found.contains("Marchborn"));
		} finally {
			contacts.delete(contact, null);
			// resetSearch is called only when the contact list view exists, as this test does not
			// open it itself.
			if (WorkbenchUtils.findView(E_View.CONTACT_LIST) != null)
				AdvancedContactSearch.resetSearch();
		}
	}

	@Test
	public void faxSearchLeavesOutTelephoneNumbers() throws Exception {
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Rufnummer");
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		DO_Telephone phone = DO_Telephone_Type.getInstance().createNewObj(); // a telephone, not a fax
		phone.setValue("+44 20 7946 0173");
		phone.setDaishoDataset(dataset);
		dataset.addForStoring(phone, null);
		contact.addForStoring(dataset, null);
		DH_Contact_Handler.getInstance().store(contact, null);
		// Opening the list view makes the search results visible as table rows, which found()
		// counts.
		ContactTableView view = (ContactTableView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST);
		Table table = UiTestUtil.find(view.getContactVirtualTableViewer(), Table.class).get(0);
		try {
			// The same fragment, 0173, matches the stored telephone number but must give no rows
			// when only fax numbers are searched.
			assertEquals(1, found(table, E_ContactSearchFields.TELEPHONE));
			assertEquals(0, found(table, E_ContactSearchFields.FAX));
		} finally {
			DH_Contact_Handler.getInstance().delete(contact, null);
			AdvancedContactSearch.resetSearch();
		}
	}

	@Test
	public void levelAndIndustryTogetherFindTheContactWithBoth() throws Exception {
		DO_CodeTableVar level = codeEntry(DW_CodestableVar.E_CodestableVarType.LEVEL, "Boardroom");
		DO_CodeTableVar industry = codeEntry(DW_CodestableVar.E_CodestableVarType.INDUSTRY, "Shipbuilding");
		DO_Contact both = new DO_Contact();
		both.setLastName("Bothfields");
		both.setLevel(level);
		both.setIndustry(industry);
		both.addForStoring(both.getDefaultBusinessDataset(), null);
		// A second contact with the level alone must be left out, which shows the two criteria are
		// joined by AND, not OR.
		DO_Contact levelOnly = new DO_Contact();
		levelOnly.setLastName("Levelonly");
		levelOnly.setLevel(level);
		levelOnly.addForStoring(levelOnly.getDefaultBusinessDataset(), null);
		DH_Contact_Handler.getInstance().store(both, null);
		DH_Contact_Handler.getInstance().store(levelOnly, null);
		ContactTableView view = (ContactTableView) WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST);
		Table table = UiTestUtil.find(view.getContactVirtualTableViewer(), Table.class).get(0);
		try {
			// The first entry carries AND as the operator linking it to the next one; the last
			// carries null.
			new AdvancedContactSearch(Arrays.asList(
					new FourWayMap(E_ContactSearchFields.LEVEL, E_FilterOp.EQ, "Boardroom", E_LogOp.AND),
					new FourWayMap(E_ContactSearchFields.INDUSTRY, E_FilterOp.EQ, "Shipbuilding", null)));
			// Called before counting rows so that the table reflects the new search.
			UiTestUtil.flush();
			assertEquals(1, table.getItemCount());
			assertTrue(table.getItem(0).getText(), table.getItem(0).getText().contains("Bothfields"));
		} finally {
			DH_Contact_Handler.getInstance().delete(both, null);
			DH_Contact_Handler.getInstance().delete(levelOnly, null);
			AdvancedContactSearch.resetSearch();
		}
	}

	/**
	 * Stores a code table entry of the given type, so contacts can reference it and a search can
	 * match it by description.
	 */
	private static DO_CodeTableVar codeEntry(DW_CodestableVar.E_CodestableVarType type, String description) throws Exception {
		DO_CodeTableVar entry = DO_CodeTableVar_Type.getInstance().createNewObj();
		entry.setType(type.getCode());
		entry.setDescription(description);
		DH_CodeTableVar_Handler.getInstance().store(entry, null);
		return entry;
	}

	/**
	 * Runs a LIKE search for 0173 on the given field and returns the number of rows the contact
	 * list then shows.
	 */
	private static int found(Table table, E_ContactSearchFields field) {
		new AdvancedContactSearch(Collections.singletonList(new FourWayMap(field, E_FilterOp.LIKE, "0173", null)));
		UiTestUtil.flush();
		return table.getItemCount();
	}
}

/*
 * The tests store a contact and a contacts-history entry that starts and ends now, open the radar
 * view and find the contact's dots as ContactIcon widgets in the view's shell, matched by contact
 * equality. One test double-clicks a dot and checks the contact list's selection and the contact
 * selection of SelectionService, once more after a rename that moves the contact to another row.
 * Another stores changes while the radar is open and checks them in the dots' tooltips.
 */
package com.miberex.daisho.contacts.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;

/**
 * A contact met today is drawn on the radar; a double click on its dot shows it in the contact list
 * and the detail view.
 */
public class ContactRadarTest {

	/**
	 * Being static and a ClassRule, JUnit applies it once around the whole class.
	 */
	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	/**
	 * The contact is stored before the history entry that refers to it; start and end are both
	 * now, so the meeting falls on today.
	 */
	private static DO_Contact metToday(String lastName) throws Exception {
		DO_Contact contact = DO_Contact_Type.getInstance().createNewObj();
		contact.setLastName(lastName);
		DH_Contact_Handler.getInstance().store(contact, null);
		DO_ContactsHistory history = (DO_ContactsHistory) DO_ContactsHistory_Type.getInstance().createNewObj();
		history.setContact(contact);
		history.setStartDate(new GregorianCalendar());
		history.setEndDate(new GregorianCalendar());
		DH_ContactsHistory_Handler.getInstance().store(history, null);
		return contact;
	}

	@Test
	public void contactMetTodayIsOnTheRadar() throws Exception {
		DO_Contact contact = metToday("Radarmann");

		ContactRadarView view = (ContactRadarView) WorkbenchUtils.showView(E_Perspective.RADAR, E_View.RADAR);
		UiTestUtil.flush();
		// Counts every icon of the contact, so a second dot for it fails the test as much as a
		// missing one.
		int icons = 0;
		for (ContactIcon icon : UiTestUtil.find(view.getSite().getShell(), ContactIcon.class))
			if (icon.getContact().equals(contact))
				icons++;
		assertEquals(1, icons);
	}

	/**
	 * Sends a double click to each dot of the contact, then keeps processing UI events for 600
	 * milliseconds.
	 */
	private static void doubleClick(ContactRadarView view, DO_Contact contact) {
		for (ContactIcon icon : UiTestUtil.find(view.getSite().getShell(), ContactIcon.class))
			if (icon.getContact().equals(contact))
				icon.notifyListeners(SWT.MouseDoubleClick, new Event());
		// past the contact list's selection delay
		for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end;)
			UiTestUtil.flush();
	}

	/** Also after the contact was renamed into another row of the contact list while the list was hidden. */
	@Test
	public void doubleClickOnADotShowsItsContact() throws Exception {
		DO_Contact carl = metToday("Aaberg");
		UiTestUtil.flush();
		// Hiding the radar before showing it makes a new view, built after the contact was stored.
		IWorkbenchPage page = WorkbenchUtils.showPerspective(E_Perspective.RADAR);
		// a new radar view, so that the new contact has a dot
		if (page.findView(E_View.RADAR.getViewId()) != null)
			page.hideView(page.findView(E_View.RADAR.getViewId()));
		ContactRadarView view = (ContactRadarView) WorkbenchUtils.showView(E_Perspective.RADAR, E_View.RADAR);
		try {
			doubleClick(view, carl);
			// The contact list is found without being brought to the front.
			ContactTableView list = (ContactTableView) WorkbenchUtils.findView(E_View.CONTACT_LIST);
			assertEquals(carl, ((IStructuredSelection) list.getSelectionProvider().getSelection()).getFirstElement());
			// Back on the radar, the contact is renamed from Aaberg to Zzyzx, from the top of an
			// alphabetical list to its end, and stored before the second double click.
			WorkbenchUtils.showPerspective(E_Perspective.RADAR);
			carl.setLastName("Zzyzx");
			DH_Contact_Handler.getInstance().store(carl, null);
			UiTestUtil.flush();
			doubleClick(view, carl);
			assertEquals(carl, ((IStructuredSelection) list.getSelectionProvider().getSelection()).getFirstElement());
			// The double click must also publish the contact as the current contact selection.
			assertEquals(carl, SelectionService.getInstance().getSelection(Id.CONTACT).getFirstElement());
		} finally {
			// The radar view is hidden even on failure, so a later test builds a new one.
			WorkbenchUtils.showPerspective(E_Perspective.RADAR).hideView(view);
		}
	}

	/**
	 * Gives the tooltip of the first dot of the contact, or null when it has none.
	 */
	private static String toolTip(ContactRadarView view, DO_Contact contact) {
		for (ContactIcon icon : UiTestUtil.find(view.getSite().getShell(), ContactIcon.class))
			if (icon.getContact().equals(contact))
				return icon.getToolTipText();
		return null;
	}

	/** A rename and a new history entry stored after the radar opened show on it. */
	@Test
	public void storedChangesShowOnTheOpenRadar() throws Exception {
		DO_Contact carl = metToday("Vorname");
		ContactRadarView view = (ContactRadarView) WorkbenchUtils.showView(E_Perspective.RADAR, E_View.RADAR);
		UiTestUtil.flush();
		carl.setLastName("Nachname");
		DH_Contact_Handler.getInstance().store(carl, null);
		DO_Contact dora = metToday("Spaetmann");
		UiTestUtil.flush();
		// The tooltip must start with the renamed full name followed by " - "; it is also the
		// failure message.
		assertTrue(toolTip(view, carl), toolTip(view, carl).startsWith(carl.getFullName() + " - "));
		// A contact met after the radar opened must have a dot as well.
		assertTrue(toolTip(view, dora) != null);
	}
}

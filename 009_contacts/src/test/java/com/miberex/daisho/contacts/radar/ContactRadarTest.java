package com.miberex.daisho.contacts.radar;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;

/** A contact met today is drawn on the radar. */
public class ContactRadarTest {

	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	@Test
	public void contactMetTodayIsOnTheRadar() throws Exception {
		DO_Contact contact = DO_Contact_Type.getInstance().createNewObj();
		contact.setLastName("Radarmann");
		DH_Contact_Handler.getInstance().store(contact, null);
		DO_ContactsHistory history = (DO_ContactsHistory) DO_ContactsHistory_Type.getInstance().createNewObj();
		history.setContact(contact);
		history.setStartDate(new GregorianCalendar());
		history.setEndDate(new GregorianCalendar());
		DH_ContactsHistory_Handler.getInstance().store(history, null);

		ContactRadarView view = (ContactRadarView) WorkbenchUtils.showView(E_Perspective.RADAR, E_View.RADAR);
		UiTestUtil.flush();
		int icons = 0;
		for (ContactIcon icon : UiTestUtil.find(view.getSite().getShell(), ContactIcon.class))
			if (icon.getContact().equals(contact))
				icons++;
		assertEquals(1, icons);
	}
}

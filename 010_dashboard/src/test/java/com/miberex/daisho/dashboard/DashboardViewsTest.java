package com.miberex.daisho.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.dashboard.cal.QuickCalendarView;
import com.miberex.daisho.dashboard.contacts.QuickContactView;
import com.miberex.daisho.dashboard.contacts.actions.CheatSheetAction;
import com.miberex.daisho.gui_core.E_View;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.dashboard.tests): the dashboard's quick contacts and quick
 * calendar views open and close (the calendar leaving the broker), and the groups cheat sheet opens
 * in the cheat sheet view.
 */
public class DashboardViewsTest {

	@Test
	public void quickViewsAndCheatSheetOpen() throws Exception {
		// The tests run in a workbench with at least one window; its active page hosts every view
		// opened here.
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		assertTrue(page.showView(E_View.QUICK_CONTACT.getViewId()) instanceof QuickContactView);
		// Counted before the calendar opens, so the final assertion shows that closing the
		// calendar removed exactly what opening it added to the broker.
		int weeks = GuiElementBroker.getInstance().getCompWeek().size();
		assertTrue(page.showView(E_View.QUICK_CALENDAR.getViewId()) instanceof QuickCalendarView);
		new CheatSheetAction().run(null);
		// The action shows the groups cheat sheet in the platform's cheat sheet view, which is
		// looked up by its fixed id.
		assertNotNull(page.findView("org.eclipse.ui.cheatsheets.views.CheatSheetView"));
		// the calendar fills itself from the event loop; let it do so before it is closed
		while (Display.getCurrent().readAndDispatch()) {
		}
		page.hideView(page.findView(E_View.QUICK_CONTACT.getViewId()));
		page.hideView(page.findView(E_View.QUICK_CALENDAR.getViewId()));
		page.hideView(page.findView("org.eclipse.ui.cheatsheets.views.CheatSheetView"));
		// the closed calendar leaves the broker, so no later update reaches its disposed widgets
		assertEquals(weeks, GuiElementBroker.getInstance().getCompWeek().size());
	}
}

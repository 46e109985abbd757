/*
 * Checks the navigation bar's buttons in the running workbench while no full licence is present.
 * Buttons are found by their translated label, a click is sent as a mouse-up event, and the first
 * window's active perspective is read afterwards. EMAIL is set as the perspective first, so a
 * refused switch shows as the page staying on EMAIL.
 */
package com.miberex.daisho.gui_core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The navigation bar in the trial: the free perspectives switch (or, not yet in the build, leave the
 * current one), the licensed ones are greyed and only offer the purchase page.
 */
public class NavigationViewTest {

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

	@Test
	public void buttonsSwitchPerspectivesAndTheGateHoldsInTheTrial() throws Exception {
		// Precondition: everything below expects the trial.
		assertFalse(LicenseUtil.isFullLicense());
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(E_Perspective.EMAIL.id));
		// free lists the buttons expected enabled, locked those expected greyed.
		String[] free = { "NavigationView.7", "NavigationView.2", "NavigationView.4" };
		String[] locked = { "NavigationView.8", "NavigationView.1", "NavigationView.3", "NavigationView.5", "NavigationView.6" };
		for (String key : free)
			assertTrue(key, button(key).getEnabled());
		for (String key : locked) {
			assertFalse(key, button(key).getEnabled());
			// Each greyed button still answers a click with a MessageDialog; closing it by the
			// empty action must leave the perspective on EMAIL.
			boolean[] asked = UiTestUtil.onNextDialog(MessageDialog.class, shell -> {}); // closing answers no
			click(button(key));
			assertTrue(key, asked[0]);
			assertEquals(E_Perspective.EMAIL.id, page.getPerspective().getId());
		}

		click(button("NavigationView.2")); // calendar: free in the trial
		assertEquals(E_Perspective.CALENDAR.id, page.getPerspective().getId());

		NavigationViewButton email = button("NavigationView.7");
		// Starts from a perspective that no bar button is asserted to switch to, and the email
		// button must still switch back to EMAIL.
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.miberex.daisho.gui.error.StartupErrorPerspective"));
		click(email);
		assertEquals(E_Perspective.EMAIL.id, page.getPerspective().getId());
	}

	private static NavigationViewButton button(String key) {
		for (NavigationViewButton button : UiTestUtil.find(UiTestUtil.windowShell(), NavigationViewButton.class))
			if (button.getText().equals(Messages.getString(key)))
				return button;
		// Fails the test with the missing label when no button carries it.
		throw new AssertionError("no button " + Messages.getString(key));
	}

	private static void click(NavigationViewButton button) {
		// The event carries button 1 at point 1,1.
		Event up = new Event();
		up.button = 1;
		up.x = 1;
		up.y = 1;
		button.notifyListeners(SWT.MouseUp, up);
	}
}

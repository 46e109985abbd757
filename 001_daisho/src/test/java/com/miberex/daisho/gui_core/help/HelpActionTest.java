package com.miberex.daisho.gui_core.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.help.HelpSystem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * A view's help button opens the help view on that view's help context; every view's help id has its text
 * in the help contexts of 001_daisho/help.
 */
public class HelpActionTest {

	@Test
	public void helpButtonShowsTheViewsHelpText() throws Exception {
		// Every help id must resolve, and a missing one fails with that id as the message.
		for (HelpContext context : HelpContext.values())
			assertNotNull(context.getContextId(), HelpSystem.getContext(context.getContextId()));

		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		page.showView(E_View.CONTEXT_VIEW.getViewId());
		// Makes the window active before the action runs, as it would be after a click on the
		// view's button.
		page.getWorkbenchWindow().getShell().forceActive(); // as after the click on the view's button
		UiTestUtil.flush();
		// Runs with no event, as the view's button does.
		new ContextHelpAction().run(null);
		assertNotNull(page.findView("org.eclipse.help.ui.HelpView"));
		// Trimmed so that whitespace around the text in the help file does not matter.
		assertEquals("Contexts: the categories that group contacts, actions, projects and e-mails.",
				HelpSystem.getContext(HelpContext.CONTEXT.getContextId()).getText().trim());
	}
}

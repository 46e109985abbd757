/*
 * Shows the report preview in the reports perspective, loads a page whose window.print only
 * changes document.title, and runs the preview toolbar's PrintHtmlReport action. waitForTitle
 * first confirms that the page has loaded, with the title report, and then that the action's print
 * call changed the title to printed. The finally block hides the view and restores the
 * perspective.
 */
package com.miberex.daisho.reports.actions;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.reports.views.ReportPreviewView;

/** Job: Print on the report preview's toolbar runs the print of what the preview browser shows. */
public class PrintHtmlReportTest {

	@Test
	public void printOnThePreviewToolbarPrintsThePreview() throws Exception {
		IWorkbenchPage page = WorkbenchUtils.getWorkbenchWindow().getActivePage();
		IPerspectiveDescriptor before = page.getPerspective();
		ReportPreviewView preview = (ReportPreviewView) WorkbenchUtils.showView(E_Perspective.REPORTS, E_View.REPORT_PREVIEW);
		try {
			Browser browser = preview.getBrowser();
			// a stand-in for the print dialog, which would block the test
			browser.setText("<html><head><title>report</title><script>window.print = function() {"
					+ " document.title = 'printed'; };</script></head><body>Lovelace</body></html>");
			// Waiting for the first title makes sure the script that replaces window.print has run
			// before the action calls it.
			waitForTitle(browser, "report");
			((ActionContributionItem) preview.getViewSite().getActionBars().getToolBarManager()
					.find("com.miberex.daisho.reports.actions.PrintHtmlReport")).getAction().run();
			assertEquals("printed", waitForTitle(browser, "printed"));
		} finally {
			page.hideView(preview);
			page.setPerspective(before);
		}
	}

	/**
	 * Dispatches display events, sleeping 20 ms when idle, and reads document.title through the
	 * browser for at most 10 seconds. It returns the last title read, which on a timeout may not
	 * be the wanted one, so the caller asserts it.
	 */
	private static String waitForTitle(Browser browser, String title) throws InterruptedException {
		String now = null;
		long end = System.currentTimeMillis() + 10000;
		while (!title.equals(now) && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
			now = (String) browser.evaluate("return document.title");
		}
		return now;
	}
}

/*
 * Opens the calendar week view, runs its Print Calendar toolbar action, and checks that the report
 * preview shows an <img> whose src file is a PNG. The preview browser fills later, so the test
 * dispatches display events until the HTML contains an image tag or 10 seconds pass. The finally
 * block hides the preview and restores the previous perspective.
 */
package com.miberex.daisho.reports.actions;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.WorkbenchUtils;

/** Job: the calendar view's Print Calendar action shows an image of the calendar in the report preview. */
public class PrintCalendarSnapshotTest {

	@Test
	public void printCalendarShowsTheSnapshotInThePreview() throws Exception {
		IWorkbenchPage page = WorkbenchUtils.getWorkbenchWindow().getActivePage();
		IPerspectiveDescriptor before = page.getPerspective();
		IViewPart calendar = WorkbenchUtils.showView(E_Perspective.CALENDAR, E_View.CAL_WEEK_VIEW);
		IViewPart preview = null;
		try {
			UiTestUtil.flush();
			((ActionContributionItem) calendar.getViewSite().getActionBars().getToolBarManager()
					.find("com.miberex.daisho.reports.actions.PrintCalendarSnapshotAction")).getAction().run();
			preview = WorkbenchUtils.findView(E_View.REPORT_PREVIEW);
			Browser browser = UiTestUtil.find(preview.getSite().getShell(), Browser.class).get(0);
			String html = "";
			long end = System.currentTimeMillis() + 10000;
			while (!html.contains("<img") && System.currentTimeMillis() < end) {
				if (!Display.getCurrent().readAndDispatch())
					Thread.sleep(20);
				html = browser.getText();
			}
			// With DOTALL the pattern spans line breaks, and the greedy .* keeps the src of the
			// last <img> tag, e.g. <img src="/tmp/a.png"> yields /tmp/a.png. With no match the
			// HTML comes back unchanged and opening it as a file fails.
			String file = html.replaceFirst("(?s).*<img src=\"([^\"]*)\".*", "$1");
			byte[] head = new byte[4];
			try (FileInputStream in = new FileInputStream(file)) {
				in.read(head);
			}
			// A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 are
			// compared.
			assertEquals(html, "PNG", new String(head, 1, 3, "ISO-8859-1"));
		} finally {
			if (preview != null)
				page.hideView(preview);
			page.setPerspective(before);
		}
	}
}

/*
 * Exercises ReportGenerator and the report views against the data store. Tests store contacts and
 * actions through the handlers, generate HTML or PDF for report location ids, and look for
 * expected text in the result. The agenda test runs the action and polls the preview browser while
 * dispatching display events. The title combo test checks that a disposed composite stops hearing
 * preference changes. headingOf decides which section a value falls under by finding the nearest
 * heading that precedes it in the HTML.
 */
package com.miberex.daisho.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.reports.actions.AgendaThisWeekAction;
import com.miberex.daisho.reports.core.ReportLocationID;
import com.miberex.daisho.reports.prefs.ReportingPreferenceStore;
import com.miberex.daisho.reports.titles.ReportTitleComposite;
import com.miberex.daisho.reports.views.ReportPreviewView;

/**
 * Job: a report runs on the program's data, to HTML text (preview) and to a PDF file; the detail
 * reports print each section's rows under its heading.
 */
public class ReportGeneratorTest {
	/**
	 * The company is set on the default business dataset, so the contact list must show both the
	 * last name and the company, plus the Company column title.
	 */
	@Test
	public void contactListReportRunsToHtmlAndPdf() throws Exception {
		DO_Contact contact = new DO_Contact();
		contact.setFirstName("Ada");
		contact.setLastName("Lovelace");
		contact.getDefaultBusinessDataset().setCompany("Engines Ltd");
		DH_Contact_Handler.getInstance().store(contact, null);

		ReportGenerator generator = new ReportGenerator(null);
		String html = generator.generateHtmlReport(ReportLocationID.CONTACT_LIST, null);
		assertTrue(html, html.contains("Lovelace") && html.contains("Engines Ltd"));
		assertTrue(html, html.contains("Company"));

		String pdf = generator.generatePdfReport(ReportLocationID.CONTACT_LIST, null);
		// A PDF file begins with the four bytes %PDF, so reading only those checks the file's
		// format.
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(pdf)) {
			in.read(head);
		}
		assertTrue(pdf, new String(head, "ISO-8859-1").equals("%PDF"));
	}

	@Test
	public void otherReportsRunToHtml() throws Exception {
		// Times are epoch milliseconds passed as strings: from one day before now to seven days
		// after, 86400000 ms being one day.
		HashMap<E_ReportArgs, String> args = new HashMap<E_ReportArgs, String>();
		long now = System.currentTimeMillis();
		args.put(E_ReportArgs.START_TIME, String.valueOf(now - 86400000L));
		args.put(E_ReportArgs.END_TIME, String.valueOf(now + 7 * 86400000L));
		args.put(E_ReportArgs.SHOW_ACTIONS, "true");
		args.put(E_ReportArgs.SHOW_HISTORY, "true");
		ReportGenerator generator = new ReportGenerator(null);
		for (String report : new String[] { ReportLocationID.CALENDAR_LIST, ReportLocationID.CALENDAR_DETAIL,
				ReportLocationID.CONTACT_DETAIL, ReportLocationID.GOAL_LIST }) {
			String html = generator.generateHtmlReport(report, args);
			// Each report passes when its HTML has no <h2>Error:</h2> heading; the report id is
			// put in front of the message.
			assertFalse(report + html, html.contains("<h2>Error:</h2>"));
		}
	}

	@Test
	public void thisWeekAgendaListsFridaysActions() throws Exception {
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDayEvent(false);
		action.setEntryType(E_Action_Entry_Type.MEETING, false);
		action.setDesc("Friday review");
		action.setContext(DH_ContextHandler.getInstance().getDefault());
		// WEEK_END is cloned so that the shared calendar is not changed; the action runs from
		// 14:00 on that day for one hour.
		GregorianCalendar start = (GregorianCalendar) AgendaThisWeekAction.WEEK_END.clone();
		start.set(GregorianCalendar.HOUR_OF_DAY, 14);
		action.setStart(start);
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.add(GregorianCalendar.HOUR_OF_DAY, 1);
		action.setEnd(end);
		DH_Action_Handler.getInstance().store(action, null);
		// The perspective is saved so the finally block can restore it after the action opens the
		// preview.
		IWorkbenchPage page = WorkbenchUtils.getWorkbenchWindow().getActivePage();
		IPerspectiveDescriptor before = page.getPerspective();
		try {
			new AgendaThisWeekAction().run();
			Browser browser = ReportPreviewView.getInstance().getBrowser();
			String html = "";
			// The loop dispatches display events, sleeps 20 ms when idle, and rereads the browser
			// text for up to 10 seconds until the action's description shows.
			long until = System.currentTimeMillis() + 10000;
			while (!html.contains("Friday review") && System.currentTimeMillis() < until) {
				if (!Display.getCurrent().readAndDispatch())
					Thread.sleep(20);
				html = browser.getText();
			}
			assertTrue(html, html.contains("Friday review"));
		} finally {
			page.hideView(ReportPreviewView.getInstance());
			page.setPerspective(before);
			// The action is deleted so it doesn't appear in later agendas.
			DH_Action_Handler.getInstance().delete(action, null);
		}
	}

	@Test
	public void aClosedTitleComboLeavesThePreferenceStore() throws Exception {
		// A one-element array lets the anonymous subclass count calls from inside it.
		final int[] heard = new int[1];
		Shell shell = new Shell(Display.getCurrent());
		new ReportTitleComposite(shell, SWT.NONE) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				heard[0]++; // also once as it is made
			}
		};
		shell.dispose(); // as a closed report view disposes its children
		// A change fired after the shell is disposed must not reach the composite, so the count
		// stays at the 1 from construction.
		ReportingPreferenceStore.getInstance().getStore().firePropertyChangeEvent("report.title.item0", "A", "B");
		assertEquals(1, heard[0]);
	}

	/** The last of the headings that comes before the value in the report. */
	private static String headingOf(String html, String value, String... headings) {
		// Fails when the value is absent. For each heading, lastIndexOf searches backward from the
		// value's position, and the heading with the largest index is the nearest. E.g. headings
		// at 10 and 40 with the value at 50 give the one at 40; a heading found only after the
		// value gives -1 and is skipped, and null is returned if no heading comes before the
		// value.
		int at = html.indexOf(value);
		assertTrue(value + " not in " + html, at >= 0);
		String nearest = null;
		int nearestAt = -1;
		for (String heading : headings) {
			int h = html.lastIndexOf(heading, at);
			if (h > nearestAt) {
				nearest = heading;
				nearestAt = h;
			}
		}
		return nearest;
	}

	@Test
	public void detailReportsShowEachSectionUnderItsHeading() throws Exception {
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Sectionmann");
		// The where-first-met text is expected under Contact history, not under Area of work or
		// Comments.
		contact.setWhereFirstMet("Lakeside fair");
		DH_Contact_Handler.getInstance().store(contact, null);
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDayEvent(false);
		action.setEntryType(E_Action_Entry_Type.MEETING, false);
		action.setDesc("Section meeting");
		action.setContext(DH_ContextHandler.getInstance().getDefault());
		GregorianCalendar start = new GregorianCalendar(2031, 2, 4, 9, 0); // a day no other test uses
		action.setStart(start);
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.add(GregorianCalendar.HOUR_OF_DAY, 1);
		action.setEnd(end);
		// The prep comment is the value expected under the Setup and wrap-up heading of the
		// calendar detail report.
		action.setPrepComment("Book the room");
		DH_Action_Handler.getInstance().store(action, null);

		HashMap<E_ReportArgs, String> args = new HashMap<E_ReportArgs, String>();
		// The window runs from one day before the action's start to one day after it.
		args.put(E_ReportArgs.START_TIME, String.valueOf(start.getTimeInMillis() - 86400000L));
		args.put(E_ReportArgs.END_TIME, String.valueOf(start.getTimeInMillis() + 86400000L));
		ReportGenerator generator = new ReportGenerator(null);
		String contacts = generator.generateHtmlReport(ReportLocationID.CONTACT_DETAIL, args);
		assertEquals("Contact history", headingOf(contacts, "Lakeside fair", "Contact history", "Area of work", "Comments"));
		String calendar = generator.generateHtmlReport(ReportLocationID.CALENDAR_DETAIL, args);
		assertEquals("Setup and wrap-up", headingOf(calendar, "Book the room", "Setup and wrap-up", "Goal", "Notes"));
	}
}

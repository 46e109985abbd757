package com.miberex.daisho.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.HashMap;

import org.junit.Test;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.reports.core.ReportLocationID;

/** Job: a report runs on the program's data, to HTML text (preview) and to a PDF file. */
public class ReportGeneratorTest {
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
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(pdf)) {
			in.read(head);
		}
		assertTrue(pdf, new String(head, "ISO-8859-1").equals("%PDF"));
	}

	@Test
	public void otherReportsRunToHtml() throws Exception {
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
			assertFalse(report + html, html.contains("<h2>Error:</h2>"));
		}
	}
}

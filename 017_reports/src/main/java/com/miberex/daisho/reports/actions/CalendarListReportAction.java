/*
 * Calendar action bound to the calendar list design; it inherits the time-range and not-finished
 * filter logic.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

public class CalendarListReportAction extends GenericCalendarListAction {
	public static final String REPORT_LOCATION = ReportLocationID.CALENDAR_LIST;

	/**
	 * The constructor.
	 */
	public CalendarListReportAction() {
		super(REPORT_LOCATION);
	}

	public CalendarListReportAction(String reportLocation, String title) {
		super(REPORT_LOCATION, title);
	}
}

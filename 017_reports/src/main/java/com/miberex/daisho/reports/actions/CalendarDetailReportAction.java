/*
 * Calendar action bound to the calendar detail design; it inherits the time-range and not-finished
 * filter logic.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

public class CalendarDetailReportAction extends GenericCalendarListAction {
	public static final String REPORT_LOCATION = ReportLocationID.CALENDAR_DETAIL;

	/**
	 * The constructor.
	 */
	public CalendarDetailReportAction() {
		super(REPORT_LOCATION);
	}


	public CalendarDetailReportAction(String reportLocation, String title) {
		super(REPORT_LOCATION, title);
	}
}

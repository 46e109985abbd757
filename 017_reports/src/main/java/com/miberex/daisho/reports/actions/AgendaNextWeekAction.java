/*
 * Shows the calendar list report for the week after the current one, with both bounds derived once
 * at class load from AgendaThisWeekAction.WEEK_START. The bounds are fixed values: a session that
 * runs past the week boundary keeps the week that was computed at load time.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.action.IAction;

public class AgendaNextWeekAction extends GenericCalendarListAction {
	public static final String REPORT_LOCATION = ReportLocationID.CALENDAR_LIST;
	/**
	 * Cloned so that adding a week does not move the shared WEEK_START calendar.
	 */
	public static final GregorianCalendar NEXT_WEEK_START = (GregorianCalendar)AgendaThisWeekAction.WEEK_START.clone();
	static { NEXT_WEEK_START.add(Calendar.WEEK_OF_YEAR, 1); };
	/**
	 * Start plus one week, then the day of week is rolled back by one. Rolling changes only that
	 * field and leaves the week and year alone.
	 */
	public static final GregorianCalendar NEXT_WEEK_END = (GregorianCalendar)NEXT_WEEK_START.clone();
	static { NEXT_WEEK_END.add(Calendar.WEEK_OF_YEAR, 1); NEXT_WEEK_END.roll(Calendar.DAY_OF_WEEK, -1); };

	/**
	 * The constructor.
	 */
	public AgendaNextWeekAction() {
		super(REPORT_LOCATION, Messages.getString("AgendaNextWeekAction.0")); //$NON-NLS-1$
		setText(Messages.getString("AgendaNextWeekAction.1")); //$NON-NLS-1$
	}

	/**
	 * The action implementation.
	 */
	public void run(IAction action) {
		run(NEXT_WEEK_START, NEXT_WEEK_END);
	}

	@Override
	public void run() {
		run(NEXT_WEEK_START, NEXT_WEEK_END);
	}
}

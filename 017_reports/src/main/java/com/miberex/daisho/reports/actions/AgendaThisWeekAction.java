package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.action.IAction;

/**
 * Lists actions from Monday to Friday of the week that holds the class-load day.
 */
public class AgendaThisWeekAction extends GenericCalendarListAction {
	public static final String REPORT_LOCATION = ReportLocationID.CALENDAR_LIST;
	/**
	 * Both bounds start from the day start; the end is moved to the last millisecond of
	 * Friday so that all of Friday's hours are included.
	 */
	public static final GregorianCalendar WEEK_START = (GregorianCalendar)AgendaTodayAction.DAY_START.clone();
	static {WEEK_START.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); };
	public static final GregorianCalendar WEEK_END = (GregorianCalendar)AgendaTodayAction.DAY_START.clone();
	static {WEEK_END.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY); WEEK_END.set(Calendar.HOUR_OF_DAY, 23); WEEK_END.set(Calendar.MINUTE, 59); WEEK_END.set(Calendar.SECOND, 59); WEEK_END.set(Calendar.MILLISECOND, 999); };

	/**
	 * The constructor.
	 */
	public AgendaThisWeekAction() {
		super(REPORT_LOCATION, Messages.getString("AgendaThisWeekAction.0")); //$NON-NLS-1$
		setText(Messages.getString("AgendaThisWeekAction.1")); //$NON-NLS-1$
	}

	/**
	 * The action implementation.
	 */
	public void run(IAction action) {
		run(WEEK_START, WEEK_END);
	}

	@Override
	public void run() {
		run(WEEK_START, WEEK_END);
	}
}

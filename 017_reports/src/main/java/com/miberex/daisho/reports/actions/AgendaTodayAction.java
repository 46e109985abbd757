/*
 * Shows the calendar list report for the current day. DAY_START is also cloned by the week
 * actions, so changes to it shift their ranges as well.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.action.IAction;

public class AgendaTodayAction extends GenericCalendarListAction {
	public static final String REPORT_LOCATION = ReportLocationID.CALENDAR_LIST;
	/**
	 * Set to the time the class loads, with hour, minute and second zeroed. The date stays fixed
	 * for the rest of the JVM's life.
	 */
	public static final GregorianCalendar DAY_START = new GregorianCalendar();
	static {
		DAY_START.set(Calendar.HOUR_OF_DAY, 0); DAY_START.set(Calendar.MINUTE, 0); DAY_START.set(Calendar.SECOND, 0);
	};
	/**
	 * A clone, so that setting 23:59:59 here leaves DAY_START unchanged.
	 */
	public static final GregorianCalendar DAY_END = (GregorianCalendar)DAY_START.clone();
	static {
		DAY_END.set(Calendar.HOUR_OF_DAY, 23); DAY_END.set(Calendar.MINUTE, 59); DAY_END.set(Calendar.SECOND, 59);
	};

	public AgendaTodayAction() {
		super(REPORT_LOCATION, Messages.getString("AgendaTodayAction.0")); //$NON-NLS-1$
		setText(Messages.getString("AgendaTodayAction.1")); //$NON-NLS-1$
	}

	/**
	 * The action implementation.
	 */
	public void run(IAction action) {
		run(DAY_START, DAY_END);
	}

	@Override
	public void run() {
		run(DAY_START, DAY_END);
	}
}

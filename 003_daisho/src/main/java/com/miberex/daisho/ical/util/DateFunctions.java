/*
 * Converts between java.util dates and ical4j DateTime values and reads the day of month, weekday
 * and month of a DTSTART for the RRuleAdapter enums. Every conversion to GregorianCalendar uses a
 * new GregorianCalendar(), so fields and day boundaries follow the default zone and locale.
 * getExceptionDateTime uses both directions to rebuild the start of the occurrence that a repeat
 * exception replaces.
 */
package com.miberex.daisho.ical.util;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Day;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Month;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.property.DtStart;

/**
 * Date conversions between java.util and ical4j used by the iCalendar import and export.
 */
public class DateFunctions {

	public static DateTime toDateTime(GregorianCalendar gc) {
		// Only the instant is handed on; the calendar's own zone setting is not carried into the
		// DateTime.
		return new DateTime(gc.getTime());
	}

	public static GregorianCalendar toGregorian(Date date) {
		// Null passes through as null. floorToDay, the DTSTART readers and getExceptionDateTime
		// use the result without a check, so null input there throws NullPointerException.
		if (date == null)
			return null;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		return gc;
	}

	public static long differenceInMillis(Date from, Date to) {
		// The result is positive when to is later than from, for example 1500 for a to that is 1.5
		// s after from.
		return to.getTime() - from.getTime();
	}

	public static long differenceInMillis(GregorianCalendar from, GregorianCalendar to) {
		return to.getTimeInMillis() - from.getTimeInMillis();
	}

	/**
	 * Floors in the default zone, so 14:35:12.250 becomes 00:00:00.000 of the same local day.
	 */
	public static Date floorToDay(Date date) {
		GregorianCalendar gc = toGregorian(date);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc.getTime();
	}

	public static int getDayOfMonth(DtStart start) {
		return toGregorian(start.getDate()).get(Calendar.DAY_OF_MONTH);
	}

	public static Day getDayOfWeek(DtStart start) {
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and the loop returns the Day
		// whose calDay holds that number, or null when none does.
		int calDay = toGregorian(start.getDate()).get(Calendar.DAY_OF_WEEK);
		for (Day day : Day.values()) {
			if (day.calDay == calDay)
				return day;
		}
		return null;
	}

	public static Month getMonth(DtStart start) {
		// java.util.Calendar months are zero-based (JANUARY = 0), and the match is against those
		// numbers.
		int calMonth = toGregorian(start.getDate()).get(Calendar.MONTH);
		for (Month month : Month.values()) {
			if (month.javaCalMonth == calMonth)
				return month;
		}
		return null;
	}

	/**
	 * Start of the occurrence a repeat exception stands for: its exception day at the time of
	 * day the parent starts.
	 */
	public static DateTime getExceptionDateTime(DO_Action exception, DO_Action parent) {
		// Takes the day from the exception and the hour and minute from the parent's start, and
		// zeroes the seconds. An exception day with a parent that starts at 09:15:40 gives
		// 09:15:00.000 local on that day.
		GregorianCalendar gc = toGregorian(exception.getDateOfException());
		GregorianCalendar start = parent.getStart();
		gc.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		gc.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		// in UTC like the DTSTART it is matched against
		DateTime dt = toDateTime(gc);
		// The instant stays the same; only its representation changes to UTC.
		dt.setUtc(true);
		return dt;
	}
}

/*
 * Fixes the default zone to Europe/Berlin around each test and restores it afterwards, because new
 * GregorianCalendar and DT_Utils work in the default zone. The tests check day flooring, end of
 * day, calendar-day and month differences, elapsed minutes, workday counts, weekend rounding, and
 * GMT round trips hour by hour through both summer-time change days.
 */
package com.miberex.daisho.core.utils;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 6: date arithmetic of the calendar, in a zone with summer time (changes on 31 March and 27 October 2024). */
public class DT_UtilsTest {

	private TimeZone zone;

	@Before
	public void berlin() {
		// The zone in force before the test is saved here so that restore can put it back for
		// later tests in the same JVM.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	private static GregorianCalendar at(int month, int day, int hour, int minute) {
		return new GregorianCalendar(2024, month, day, hour, minute);
	}

	@Test
	public void wholeDaysAndWorkDaysCountCalendarDays() {
		GregorianCalendar shortDay = at(MARCH, 31, 10, 0);
		assertEquals(at(MARCH, 31, 0, 0), DT_Utils.floorToWholeDay(shortDay));
		assertEquals(new GregorianCalendar(2024, MARCH, 31, 23, 59, 59), DT_Utils.setToEndOfDay(shortDay));
		// The later time comes first. From midday on one day to the morning three dates later is
		// under three full days of elapsed time, yet the result is 3, because date_diff counts
		// calendar dates.
		assertEquals(3, DT_Utils.date_diff(DATE, at(APRIL, 2, 8, 0), at(MARCH, 30, 12, 0)));
		// Two days apart but in adjacent months gives a month difference of 1.
		assertEquals(1, DT_Utils.date_diff(MONTH, at(MARCH, 1, 0, 0), at(FEBRUARY, 28, 0, 0)));
		// From 01:00 to 03:30 on the short day the wall clock shows 150 minutes, but the clock
		// jumps an hour at 02:00. calcDurationInMin therefore returns the 90 elapsed minutes.
		assertEquals(90, DT_Utils.calcDurationInMin(at(MARCH, 31, 1, 0), at(MARCH, 31, 3, 30)));
		// Friday to Tuesday over a weekend
		assertEquals(3, DT_Utils.numOfWorkdays(at(MARCH, 29, 18, 0), at(APRIL, 2, 8, 0)));
		// The short day falls on a Sunday, and ceilOffWeekend moves it to midnight of the
		// following Monday.
		assertTrue(DT_Utils.isOnWeekend(shortDay));
		assertEquals(at(APRIL, 1, 0, 0), DT_Utils.ceilOffWeekend(shortDay));
	}

	@Test
	public void gmtConversionIsReversedOnTheSummerTimeChanges() {
		// In summer Berlin is two hours ahead of GMT, so 14:00 local converts to 12:00.
		assertEquals(at(JULY, 1, 12, 0), DT_Utils.convertToGMT0(at(JULY, 1, 14, 0)));
		for (int month : new int[] { MARCH, OCTOBER }) {
			GregorianCalendar t = at(month, month == MARCH ? 31 : 27, 0, 30);
			// add on HOUR_OF_DAY steps elapsed hours. On the spring day the local hour after 01:30
			// is 03:30, and on the autumn day the repeated local hour is visited twice, once per
			// offset.
			for (int i = 0; i < 24; i++, t.add(HOUR_OF_DAY, 1))
				// GMT wall times are stored in the local zone: 02:30 GMT on 31 March falls in its gap
				if (month != MARCH || t.get(HOUR_OF_DAY) != 4)
					assertEquals(DT_Utils.humanReadable(t), t.getTime(),
							DT_Utils.convertFromGMT0(DT_Utils.convertToGMT0_Timestamp(t)).getTime());
		}
	}
}

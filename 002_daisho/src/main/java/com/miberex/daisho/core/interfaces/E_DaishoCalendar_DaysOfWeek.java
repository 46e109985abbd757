package com.miberex.daisho.core.interfaces;

import java.util.Calendar;

/**
 * The days of a weekly repeat, one bit each, so a set of days is the sum of their codes. Monday
 * has the highest bit: DA_RepeatEntry stores a week as a pattern like "x x x  " from Monday to
 * Sunday and reads it back as a binary number.
 */
public enum E_DaishoCalendar_DaysOfWeek {
	/**
	 * One bit per day, Monday highest. E.g. Monday, Wednesday and Friday are 64 + 16 + 4 = 84.
	 * Declaration order runs from Monday, which getGregorianCalendar and
	 * DT_Utils.convertDaishoToJavaDays depend on.
	 */
	MONDAY(64, Calendar.MONDAY),
	TUESDAY(32, Calendar.TUESDAY),
	WEDNESDAY(16, Calendar.WEDNESDAY),
	THURSDAY(8, Calendar.THURSDAY),
	FRIDAY(4, Calendar.FRIDAY),
	SATURDAY(2, Calendar.SATURDAY),
	SUNDAY(1, Calendar.SUNDAY);

	private final int code;
	private final int calendarDay;

	private E_DaishoCalendar_DaysOfWeek(int code, int calendarDay) {
		this.code = code;
		this.calendarDay = calendarDay;
	}

	public int code() {
		return code;
	}

	/**
	 * @return the Calendar day (Calendar.MONDAY ...) of the first day, from Monday, in the given
	 *         days, or -1 if there is none
	 */
	public static int getGregorianCalendar(int daishoDays) {
		// values() runs from Monday, so with several days the earliest in the week wins. E.g. 5
		// (Friday + Sunday) gives Calendar.FRIDAY.
		for (E_DaishoCalendar_DaysOfWeek day : values()) {
			if ((daishoDays & day.code) != 0) {
				return day.calendarDay;
			}
		}
		return -1;
	}
}

package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.core.prefs.Core_Preferences;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;

/**
 * Date and time helpers. The methods leave their arguments unchanged; those returning a calendar
 * return a new one.
 */
public class DT_Utils {

	private static final long MINUTE_MILLIS = 60L * 1000L;
	/**
	 * 86,400,000 ms. This is only exact in GMT, which has no daylight saving; dayNumber uses it on
	 * GMT midnights only.
	 */
	private static final long DAY_MILLIS = 24L * 60L * MINUTE_MILLIS;
	/**
	 * The GMT zone has no daylight saving, so day arithmetic on it is exact.
	 */
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT"); //$NON-NLS-1$

	/**
	 * roundDT snaps to this many minutes.
	 */
	private static final int ROUND_MINUTES = 15;

	/**
	 * How far the getFirstOccurrence methods search: 8 years, enough to reach a 29 February.
	 */
	private static final int SEARCH_DAYS = 8 * 366;

	/**
	 * Stands for "no end" (forever repeats, presences valid until further notice). A midnight, so
	 * it comes back equal from a DATE column.
	 */
	public static final java.sql.Date MAX_DATE = new java.sql.Date(
			new GregorianCalendar(2099, Calendar.DECEMBER, 31).getTimeInMillis());

	/**
	 * MAX_DATE as a calendar (the default due date of an action). It cannot be changed; a clone
	 * can.
	 */
	public static final GregorianCalendar MAX_DATE_GREGORIAN = new ImmuatbleGregorianCalendar(
			new GregorianCalendar(2099, Calendar.DECEMBER, 31));

	/**
	 * Stands for "no start". It cannot be changed; a clone can.
	 */
	public static final GregorianCalendar MIN_DATE_GREGORIAN = new ImmuatbleGregorianCalendar(
			new GregorianCalendar(1900, Calendar.JANUARY, 1));

	// ---------------------------------------------------------------------------------------
	// comparing
	// ---------------------------------------------------------------------------------------

	/**
	 * Compares the days only: negative, 0 or positive as a's day is before, the same as or after
	 * b's day.
	 */
	public static int compare_date(GregorianCalendar a, GregorianCalendar b) {
		// Uses day numbers, so the time of day and 23- or 25-hour days do not change the result.
		// Long.signum keeps the long difference from overflowing an int.
		return Long.signum(dayNumber(a) - dayNumber(b));
	}

	/**
	 * Compares the times of day only.
	 */
	public static int compare_time(GregorianCalendar a, GregorianCalendar b) {
		// Compares the clock times read from the fields, not instants, so the dates do not matter.
		return Long.signum(timeOfDay(a) - timeOfDay(b));
	}

	/**
	 * Compares the months only (month and year).
	 */
	public static int compareMonthYear(GregorianCalendar a, GregorianCalendar b) {
		// E.g. March 2024 is 2024 * 12 + 2 = 24290.
		return Integer.signum(monthNumber(a) - monthNumber(b));
	}

	public static boolean isSameDay(Date a, Date b) {
		// Both dates are read in the default time zone.
		return dayNumber(toCalendar(a)) == dayNumber(toCalendar(b));
	}

	/**
	 * True if date lies from start to end, both included; false for a null date.
	 */
	public static boolean isBetween(GregorianCalendar date, GregorianCalendar start, GregorianCalendar end) {
		// Compares instants, time included. Calendar.before and after return false for a null
		// argument, so a null start or end leaves that side open.
		return date != null && !date.before(start) && !date.after(end);
	}

	public static boolean isOnWeekend(GregorianCalendar date) {
		int day = date.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * True if start lies on a weekend and end (exclusive, as the end of a span) does not go past
	 * the Monday 00:00 after it.
	 */
	public static boolean areOnSameHoliday(GregorianCalendar start, GregorianCalendar end) {
		// E.g. Saturday 10:00 to Monday 00:00 gives true; to Monday 00:01 gives false.
		return isOnWeekend(start) && !end.after(ceilOffWeekend(start));
	}

	// ---------------------------------------------------------------------------------------
	// differences
	// ---------------------------------------------------------------------------------------

	/**
	 * a minus b in units of field: Calendar.MINUTE (whole minutes), Calendar.DATE or
	 * DAY_OF_YEAR (calendar days), WEEK_OF_YEAR (weeks from Monday to Sunday) or MONTH
	 * (calendar months). E.g. MONTH of 1 March and 28 February is 1.
	 */
	public static int date_diff(int field, GregorianCalendar a, GregorianCalendar b) {
		switch (field) {
		case Calendar.MINUTE:
			// Truncates toward zero: 90 seconds gives 1 and -90 seconds gives -1.
			return (int) ((a.getTimeInMillis() - b.getTimeInMillis()) / MINUTE_MILLIS);
		case Calendar.DATE:
		case Calendar.DAY_OF_YEAR:
			return (int) (dayNumber(a) - dayNumber(b));
		case Calendar.WEEK_OF_YEAR:
			// Week boundaries lie between Sunday and Monday, so Sunday to the next Monday gives 1
			// although they are one day apart.
			return (int) (weekNumber(dayNumber(a)) - weekNumber(dayNumber(b)));
		case Calendar.MONTH:
			return monthNumber(a) - monthNumber(b);
		default:
			// Other fields, such as YEAR or HOUR, throw.
			throw new IllegalArgumentException("date_diff: unsupported field " + field); //$NON-NLS-1$
		}
	}

	/**
	 * Whole minutes from start to end, negative if end is earlier; 0 if either is null.
	 */
	public static int calcDurationInMin(GregorianCalendar start, GregorianCalendar end) {
		if (start == null || end == null) {
			return 0;
		}
		// The cast overflows for spans of more than about 4000 years of minutes.
		return (int) getDateDifference(start, end);
	}

	/**
	 * Whole minutes from start to end.
	 */
	public static long getDateDifference(GregorianCalendar start, GregorianCalendar end) {
		// Uses instants, so across a daylight saving change the real minutes count; truncates, so
		// 59 seconds give 0.
		return (end.getTimeInMillis() - start.getTimeInMillis()) / MINUTE_MILLIS;
	}

	/**
	 * The Mondays to Fridays from the day of start to the day of end, both included.
	 */
	public static int numOfWorkdays(GregorianCalendar start, GregorianCalendar end) {
		int ret = 0;
		// The time of day is ignored. If end's day is before start's day, the result is 0.
		for (long day = dayNumber(start); day <= dayNumber(end); day++) {
			// 0 to 4 are Monday to Friday.
			if (dayOfWeekFromMonday(day) < 5) {
				ret++;
			}
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// moving
	// ---------------------------------------------------------------------------------------

	/**
	 * 00:00:00.000 of the day.
	 */
	public static GregorianCalendar floorToWholeDay(GregorianCalendar date) {
		GregorianCalendar ret = (GregorianCalendar) date.clone();
		ret.set(Calendar.HOUR_OF_DAY, 0);
		ret.set(Calendar.MINUTE, 0);
		ret.set(Calendar.SECOND, 0);
		ret.set(Calendar.MILLISECOND, 0);
		return ret;
	}

	/**
	 * The end of the day, as setToEndOfDay.
	 */
	public static GregorianCalendar ceilToWholeDay(GregorianCalendar date) {
		return setToEndOfDay(date);
	}

	/**
	 * 23:59:59.000 of the day, the end that whole-day entries have.
	 */
	public static GregorianCalendar setToEndOfDay(GregorianCalendar date) {
		GregorianCalendar ret = floorToWholeDay(date);
		// A day is added and then one second taken off, giving 23:59:59.000. A time such as
		// 23:59:59.500 therefore lies after this end.
		ret.add(Calendar.DATE, 1);
		ret.add(Calendar.SECOND, -1);
		return ret;
	}

	public static GregorianCalendar addToNew(GregorianCalendar date, int field, int amount) {
		GregorianCalendar ret = (GregorianCalendar) date.clone();
		ret.add(field, amount);
		return ret;
	}

	public static GregorianCalendar setToNew(GregorianCalendar date, int field, int value) {
		GregorianCalendar ret = (GregorianCalendar) date.clone();
		ret.set(field, value);
		return ret;
	}

	public static GregorianCalendar removeOneSecond(GregorianCalendar date) {
		return addToNew(date, Calendar.SECOND, -1);
	}

	/**
	 * The nearest quarter of an hour, e.g. 10:07 gives 10:00 and 10:08 gives 10:15; 23:55 gives
	 * 00:00 of the next day.
	 */
	public static GregorianCalendar roundDT(GregorianCalendar date) {
		GregorianCalendar ret = (GregorianCalendar) date.clone();
		int minutes = ret.get(Calendar.MINUTE);
		ret.set(Calendar.MINUTE, 0);
		ret.set(Calendar.SECOND, 0);
		ret.set(Calendar.MILLISECOND, 0);
		// (minutes + 7) / 15 * 15: 7 gives 0, 8 gives 15 and 53 gives 60. add rolls the hour and
		// the day over. Seconds are dropped first, so 10:07:59 gives 10:00.
		ret.add(Calendar.MINUTE, (minutes + ROUND_MINUTES / 2) / ROUND_MINUTES * ROUND_MINUTES);
		return ret;
	}

	/**
	 * A date on a weekend moves forward to the Monday 00:00 after it; other dates stay.
	 */
	public static GregorianCalendar ceilOffWeekend(GregorianCalendar date) {
		// A weekday keeps its time; a weekend date ends at midnight.
		if (!isOnWeekend(date)) {
			return (GregorianCalendar) date.clone();
		}
		GregorianCalendar ret = floorToWholeDay(date);
		// At most two steps: from Saturday to Sunday to Monday.
		while (isOnWeekend(ret)) {
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	/**
	 * A date on a weekend moves back to the start of that weekend (Saturday 00:00, the end of
	 * Friday); other dates stay.
	 */
	public static GregorianCalendar floorOffWeekend(GregorianCalendar date) {
		if (!isOnWeekend(date)) {
			return (GregorianCalendar) date.clone();
		}
		GregorianCalendar ret = floorToWholeDay(date);
		// Steps back to Friday, then one day forward. E.g. Sunday 15:00 gives Saturday 00:00.
		while (isOnWeekend(ret)) {
			ret.add(Calendar.DATE, -1);
		}
		ret.add(Calendar.DATE, 1);
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// database: times are kept as GMT wall-clock time in TIMESTAMP columns, which JDBC reads and
	// writes in the default time zone
	// ---------------------------------------------------------------------------------------

	/**
	 * A calendar in the default time zone that shows the GMT time of date, e.g. 14:00 CET gives
	 * 13:00.
	 */
	public static GregorianCalendar convertToGMT0(GregorianCalendar date) {
		GregorianCalendar gmt = new GregorianCalendar(GMT);
		gmt.setTimeInMillis(date.getTimeInMillis());
		// The GMT fields of the instant, milliseconds included, are copied into a calendar in the
		// default time zone.
		return copyWallTime(gmt, new GregorianCalendar());
	}

	public static Timestamp convertToGMT0_Timestamp(GregorianCalendar date) {
		return new Timestamp(convertToGMT0(date).getTimeInMillis());
	}

	/**
	 * The value for a TIMESTAMP parameter compared with stored times.
	 */
	public static Timestamp getDateTimePrepStatementParam(GregorianCalendar date) {
		return convertToGMT0_Timestamp(date);
	}

	/**
	 * Reverses convertToGMT0_Timestamp.
	 */
	public static GregorianCalendar convertFromGMT0(Timestamp timestamp) {
		// JDBC shows the stored GMT wall time as the same clock time in the default zone.
		GregorianCalendar shown = new GregorianCalendar();
		shown.setTimeInMillis(timestamp.getTime());
		GregorianCalendar ret = new GregorianCalendar();
		// Reading those fields as GMT gives the real instant. E.g. a stored 13:00 gives 14:00 CET.
		ret.setTimeInMillis(copyWallTime(shown, new GregorianCalendar(GMT)).getTimeInMillis());
		return ret;
	}

	/**
	 * Matches objects whose span from startAttr to endAttr overlaps the span from start to end.
	 */
	public static FilterExpr generateDateFilter(GregorianCalendar start, GregorianCalendar end,
			DA_DaishoAttrType startAttr, DA_DaishoAttrType endAttr) {
		// Spans that only touch, where one ends when the other starts, count as overlapping.
		return new FilterComposition(new BLeafFilter<GregorianCalendar>(startAttr, E_FilterOp.LE, end), E_LogOp.AND,
				new BLeafFilter<GregorianCalendar>(endAttr, E_FilterOp.GE, start));
	}

	// ---------------------------------------------------------------------------------------
	// text
	// ---------------------------------------------------------------------------------------

	/**
	 * For log messages, e.g. "2024-03-01 14:05:00".
	 */
	public static String humanReadable(GregorianCalendar date) {
		// %tF and %tT print in the calendar's own time zone.
		return date == null ? "null" : String.format("%1$tF %1$tT", date); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Date and time in the formats of the preferences; "" for null.
	 */
	public static String getDateTime_Long(GregorianCalendar date) {
		return date == null ? "" : DateFormatting.formatDateTime(date); //$NON-NLS-1$
	}

	/**
	 * A duration such as "1 h 30 min" or "2 d".
	 */
	public static String generateText(int minutes) {
		StringBuilder ret = new StringBuilder();
		// E.g. 1530 minutes give 1 day, 1 hour and 30 minutes; 120 minutes give only the hours.
		// Each unit comes from the message keys.
		appendPart(ret, minutes / (24 * 60), "DT_Utils.0"); //$NON-NLS-1$
		appendPart(ret, minutes / 60 % 24, "DT_Utils.1"); //$NON-NLS-1$
		// 0 still prints "0" with the minute unit, so the text is never empty. Negative minutes
		// give negative parts, e.g. -90 gives -1 hour and -30 minutes.
		if (minutes % 60 != 0 || ret.length() == 0) {
			ret.append(ret.length() == 0 ? "" : " ").append(minutes % 60).append(' ') //$NON-NLS-1$ //$NON-NLS-2$
					.append(Messages.getString("DT_Utils.2")); //$NON-NLS-1$
		}
		return ret.toString();
	}

	private static void appendPart(StringBuilder text, int value, String unitKey) {
		if (value != 0) {
			text.append(text.length() == 0 ? "" : " ").append(value).append(' ') //$NON-NLS-1$ //$NON-NLS-2$
					.append(Messages.getString(unitKey));
		}
	}

	/**
	 * A length of time as "h:mm:ss", e.g. 5400000 gives "1:30:00".
	 */
	public static String millisToString(long millis) {
		// Milliseconds are truncated and hours are not capped: 90000000 gives "25:00:00".
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60); //$NON-NLS-1$
	}

	/**
	 * Turns a date format of the preferences into a String.format pattern for one calendar
	 * argument: YYYY, YY, MM and DD become year, short year, month and day, other characters
	 * stay. E.g. "DD.MM.YYYY" gives "%1$td.%1$tm.%1$tY".
	 * 
	 * @throws InvalidDateFormat
	 *             for any other letter
	 */
	public static String generateDatePrintFormat(String dateFormat) throws InvalidDateFormat {
		StringBuilder ret = new StringBuilder();
		int i = 0;
		while (i < dateFormat.length()) {
			char c = dateFormat.charAt(i);
			// YYYY is tested before YY, so four Y are not read as two short years. "YYY" reads YY
			// and then fails on the last Y.
			if (dateFormat.startsWith("YYYY", i)) { //$NON-NLS-1$
				ret.append("%1$tY"); //$NON-NLS-1$
				i += 4;
			} else if (dateFormat.startsWith("YY", i)) { //$NON-NLS-1$
				ret.append("%1$ty"); //$NON-NLS-1$
				i += 2;
			} else if (dateFormat.startsWith("MM", i)) { //$NON-NLS-1$
				ret.append("%1$tm"); //$NON-NLS-1$
				i += 2;
			} else if (dateFormat.startsWith("DD", i)) { //$NON-NLS-1$
				ret.append("%1$td"); //$NON-NLS-1$
				i += 2;
			} else if (Character.isLetter(c)) {
				throw new InvalidDateFormat(dateFormat);
			} else {
				// A literal '%' is doubled so String.format does not take it for a conversion.
				ret.append(c == '%' ? "%%" : String.valueOf(c)); //$NON-NLS-1$
				i++;
			}
		}
		return ret.toString();
	}

	/**
	 * True if the text is a time in the time format of the preferences, or empty (no time).
	 */
	public static boolean isValidTime(String text) {
		// text must not be null.
		String time = text.trim();
		if (time.length() == 0) {
			return true;
		}
		// A new format on each call: SimpleDateFormat is not thread-safe, and the preference may
		// have changed.
		SimpleDateFormat format = new SimpleDateFormat(Core_Preferences.getInstance().getTimeParseFormat());
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// Non-lenient parsing rejects values such as 25:00. Checking the index rejects trailing
		// text such as "10:30x", which parse alone would accept.
		return format.parse(time, position) != null && position.getIndex() == time.length();
	}

	// ---------------------------------------------------------------------------------------
	// repeats and iCalendar
	// ---------------------------------------------------------------------------------------

	/**
	 * Which of its kind the week day of date is in its month: 1 for the first Monday etc.
	 */
	public static int getOccuranceofDayInMonth(GregorianCalendar date) {
		// Days 1 to 7 of the month give 1, days 8 to 14 give 2, and so on.
		return date.get(Calendar.DAY_OF_WEEK_IN_MONTH);
	}

	/**
	 * The E_DaishoCalendar_DaysOfWeek code of a Calendar day (Calendar.MONDAY ...), 0 for none.
	 */
	public static int jCal2DaishoWeekDaysAdapter(int calendarDay) {
		for (E_DaishoCalendar_DaysOfWeek day : E_DaishoCalendar_DaysOfWeek.values()) {
			// getGregorianCalendar of a single code gives that code's own day. A value that is no
			// Calendar day gives 0.
			if (E_DaishoCalendar_DaysOfWeek.getGregorianCalendar(day.code()) == calendarDay) {
				return day.code();
			}
		}
		return 0;
	}

	/**
	 * The Calendar day of an iCalendar day such as "MO"; null for null.
	 */
	public static Integer iCal2jCalWeekDaysAdapter(String day) {
		return day == null ? null : WeekDay.getCalendarDay(new WeekDay(day));
	}

	/**
	 * The E_DaishoCalendar_DaysOfWeek codes of the days of a BYDAY list, summed; 0 for none.
	 */
	public static Integer iCal2DaishoWeekDaysAdapter(WeekDayList days) {
		int ret = 0;
		for (Object day : days) {
			// The codes are distinct bits, so OR equals the sum and a day listed twice counts
			// once.
			ret |= jCal2DaishoWeekDaysAdapter(WeekDay.getCalendarDay((WeekDay) day));
		}
		return ret;
	}

	/**
	 * The Calendar days (Calendar.MONDAY ...) of a sum of E_DaishoCalendar_DaysOfWeek codes,
	 * from Monday.
	 */
	public static List<Integer> convertDaishoToJavaDays(int daishoDays) {
		List<Integer> ret = new ArrayList<Integer>(7);
		for (E_DaishoCalendar_DaysOfWeek day : E_DaishoCalendar_DaysOfWeek.values()) {
			if ((daishoDays & day.code()) != 0) {
				ret.add(E_DaishoCalendar_DaysOfWeek.getGregorianCalendar(day.code()));
			}
		}
		return ret;
	}

	/**
	 * A BYDAY value such as "MO,WE,FR" for a sum of E_DaishoCalendar_DaysOfWeek codes.
	 */
	public static String convertDaishoToiCal4jDays(int daishoDays) {
		StringBuilder ret = new StringBuilder();
		for (Integer day : convertDaishoToJavaDays(daishoDays)) {
			// E.g. 84 gives "MO,WE,FR"; 0 gives "".
			ret.append(ret.length() == 0 ? "" : ",").append(getICalendarDayFromJavaCalendar(day)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ret.toString();
	}

	/**
	 * The iCalendar day ("MO" ...) of a Calendar day (Calendar.MONDAY ...).
	 */
	public static String getICalendarDayFromJavaCalendar(int calendarDay) {
		return WeekDay.getDay(calendarDay).getDay();
	}

	/**
	 * The length of an iCalendar duration in minutes, without its sign: "-PT15M" gives 15.
	 */
	public static int getDuraTimeInMinutes(Dur duration) {
		// Seconds and the sign are ignored. E.g. P1DT2H gives (1 * 24 + 2) * 60 = 1560.
		return ((duration.getWeeks() * 7 + duration.getDays()) * 24 + duration.getHours()) * 60
				+ duration.getMinutes();
	}

	/**
	 * The first day from start on (start's time of day kept) that is one of the given Calendar
	 * days.
	 */
	public static GregorianCalendar getFirstOccurrenceWeekly(GregorianCalendar start, List<Integer> calendarDays) {
		GregorianCalendar ret = (GregorianCalendar) start.clone();
		// At most 7 steps. With no matching Calendar day in the list, the result is start plus 7
		// days.
		for (int i = 0; i < 7 && !calendarDays.contains(ret.get(Calendar.DAY_OF_WEEK)); i++) {
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	/**
	 * The first day from start on (start's time of day kept) with this day of the month.
	 */
	public static GregorianCalendar getFirstOccurrenceMonthlyDate(GregorianCalendar start, int dayOfMonth) {
		GregorianCalendar ret = (GregorianCalendar) start.clone();
		// Day 31 skips shorter months. A day that never matches, e.g. 32, gives start plus
		// SEARCH_DAYS days.
		for (int i = 0; i < SEARCH_DAYS && ret.get(Calendar.DAY_OF_MONTH) != dayOfMonth; i++) {
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	/**
	 * The first day from start on (start's time of day kept) that is the occurrence-th (1 to 4,
	 * -1 for the last) Calendar day dayOfWeek of its month.
	 */
	public static GregorianCalendar getFirstOccurrenceMonthlyDay(GregorianCalendar start, int occurrence, int dayOfWeek) {
		GregorianCalendar ret = (GregorianCalendar) start.clone();
		for (int i = 0; i < SEARCH_DAYS && !isDayInMonth(ret, occurrence, dayOfWeek); i++) {
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	/**
	 * The first day from start on (start's time of day kept) that is the given day of the given
	 * month (Calendar.JANUARY ...).
	 */
	public static GregorianCalendar getFirstOccurrenceYearlyDate(GregorianCalendar start, int month, int dayOfMonth) {
		GregorianCalendar ret = (GregorianCalendar) start.clone();
		for (int i = 0; i < SEARCH_DAYS
				&& (ret.get(Calendar.MONTH) != month || ret.get(Calendar.DAY_OF_MONTH) != dayOfMonth); i++) {
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	/**
	 * As getFirstOccurrenceMonthlyDay, in the given month (Calendar.JANUARY ...) only.
	 */
	public static GregorianCalendar getFirstOccurrenceYearlyDay(GregorianCalendar start, int month, int occurrence,
			int dayOfWeek) {
		GregorianCalendar ret = (GregorianCalendar) start.clone();
		for (int i = 0; i < SEARCH_DAYS
				&& (ret.get(Calendar.MONTH) != month || !isDayInMonth(ret, occurrence, dayOfWeek)); i++) {
			ret.add(Calendar.DATE, 1);
		}
		return ret;
	}

	// ---------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------

	private static boolean isDayInMonth(GregorianCalendar date, int occurrence, int dayOfWeek) {
		if (date.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			return false;
		}
		if (occurrence == -1) {
			// The last such day of the month is the one where a week later falls past the month's
			// end. E.g. with 31 days, the 25th qualifies (32 > 31) and the 24th does not.
			return date.get(Calendar.DAY_OF_MONTH) + 7 > date.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		return date.get(Calendar.DAY_OF_WEEK_IN_MONTH) == occurrence;
	}

	/**
	 * Days from 1 January 1970 to the date of c (in c's time zone), whatever the time of day.
	 */
	private static long dayNumber(Calendar c) {
		GregorianCalendar gmt = new GregorianCalendar(GMT);
		// clear zeroes the time fields, so the result is the GMT midnight of c's date.
		gmt.clear();
		// The fields are read in c's own time zone.
		gmt.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// A GMT midnight is a whole multiple of DAY_MILLIS, so the division is exact, also before
		// 1970.
		return Math.floorDiv(gmt.getTimeInMillis(), DAY_MILLIS);
	}

	/**
	 * 0 for Monday to 6 for Sunday; 1 January 1970 was a Thursday.
	 */
	private static int dayOfWeekFromMonday(long dayNumber) {
		// Day 0 is a Thursday, index 3. E.g. day 4, Monday 5 January 1970, gives 7 mod 7 = 0.
		// floorMod keeps days before 1970 in 0 to 6.
		return (int) Math.floorMod(dayNumber + 3, 7L);
	}

	/**
	 * Counts weeks from Monday to Sunday.
	 */
	private static long weekNumber(long dayNumber) {
		// The +3 makes weeks break between Sunday and Monday: days -3 to 3 (Monday 29 December
		// 1969 to Sunday 4 January 1970) are week 0, and day 4 starts week 1.
		return Math.floorDiv(dayNumber + 3, 7L);
	}

	private static int monthNumber(Calendar c) {
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	private static long timeOfDay(Calendar c) {
		// Milliseconds since midnight, taken from the clock fields.
		return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L + c.get(Calendar.SECOND)) * 1000L
				+ c.get(Calendar.MILLISECOND);
	}

	private static GregorianCalendar toCalendar(Date date) {
		// Uses the default time zone.
		GregorianCalendar ret = new GregorianCalendar();
		ret.setTime(date);
		return ret;
	}

	/**
	 * Gives to the date and time of day that from shows; returns to.
	 */
	private static GregorianCalendar copyWallTime(Calendar from, GregorianCalendar to) {
		// clear removes what to held before; to keeps its own time zone.
		to.clear();
		to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
				from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
		// Set on its own, because set with six fields does not take milliseconds.
		to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
		return to;
	}
}

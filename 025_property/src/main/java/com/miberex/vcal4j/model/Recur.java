package com.miberex.vcal4j.model;

import java.text.ParseException;
import java.util.StringTokenizer;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.WeekDay;

/**
 * A recurrence read from the vCalendar 1.0 RRULE/EXRULE syntax, e.g. "D1 #0", "W2 MO TU #10",
 * "MP1 1+ MO 20101231T000000Z", "MD1 15 LD #0", "YM1 6 #0", "YD1 100 #0". The values go into the
 * ical4j fields, so the rest of the program reads it like an iCalendar recurrence.
 */
public class Recur extends net.fortuna.ical4j.model.Recur {

	private static final long serialVersionUID = 1L;

	/** Count the vCalendar 1.0 rule has when it names neither a count nor an end date. */
	private static final int DEFAULT_COUNT = 2;

	public Recur(String value) throws ParseException {
		super();
		StringTokenizer tokens = new StringTokenizer(value);
		// Only an empty or all-blank value is rejected here; an unknown leading type fails in
		// setFrequencyAndInterval.
		if (!tokens.hasMoreTokens()) {
			throw new ParseException("Empty recurrence rule", 0); //$NON-NLS-1$
		}
		String type = setFrequencyAndInterval(tokens.nextToken());
		// In an MP rule a number sets the occurrence for the weekdays after it, until the next
		// number. For example, "MP1 1+ MO 2- FR" gives 1MO and -2FR.
		int offset = 0;
		boolean limited = false;
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// "#0" also sets limited, so it is kept as count 0 and not replaced by DEFAULT_COUNT.
			if (token.startsWith("#")) { //$NON-NLS-1$
				setCount(Integer.parseInt(token.substring(1)));
				limited = true;
			}
			else if (token.length() >= 8 && Character.isDigit(token.charAt(0))) {
				setUntil(token.indexOf('T') > 0 ? new DateTime(token) : new Date(token));
				limited = true;
			}
			else if ("LD".equals(token)) { //$NON-NLS-1$
				getMonthDayList().add(Integer.valueOf(-1));
			}
			else if (Character.isLetter(token.charAt(0))) {
				WeekDay day = new WeekDay(token);
				getDayList().add(offset != 0 ? new WeekDay(day, offset) : day);
			}
			else {
				// In D and W rules a bare number is parsed and then dropped. A token that is not a
				// number throws NumberFormatException, not ParseException.
				int number = toNumber(token);
				if ("MP".equals(type)) { //$NON-NLS-1$
					offset = number;
				}
				else if ("MD".equals(type)) { //$NON-NLS-1$
					getMonthDayList().add(Integer.valueOf(number));
				}
				else if ("YM".equals(type)) { //$NON-NLS-1$
					getMonthList().add(Integer.valueOf(number));
				}
				else if ("YD".equals(type)) { //$NON-NLS-1$
					getYearDayList().add(Integer.valueOf(number));
				}
			}
		}
		if (!limited) {
			setCount(DEFAULT_COUNT);
		}
	}

	public Recur(String frequency, Date until) {
		super(frequency, until);
	}

	public Recur(String frequency, int count) {
		super(frequency, count);
	}

	/**
	 * The rule in the vCalendar 1.0 syntax, e.g. "W1 MO TU #0" or "MP1 2+ MO 20101231T000000Z".
	 * (ical4j's toString is final and gives the iCalendar syntax.)
	 */
	public String getVCalValue() {
		StringBuilder value = new StringBuilder();
		String frequency = getFrequency();
		// An interval of 0 or less is written as 1, because the type token always carries a
		// number.
		int interval = getInterval() > 0 ? getInterval() : 1;
		if (DAILY.equals(frequency)) {
			value.append('D').append(interval);
		}
		else if (WEEKLY.equals(frequency)) {
			value.append('W').append(interval);
			// Only the two-letter day codes are written; any weekday offsets of a weekly rule are
			// lost.
			for (Object day : getDayList()) {
				value.append(' ').append(((WeekDay) day).getDay());
			}
		}
		else if (MONTHLY.equals(frequency) && !getDayList().isEmpty()) {
			value.append("MP").append(interval); //$NON-NLS-1$
			for (Object object : getDayList()) {
				WeekDay day = (WeekDay) object;
				// The offset comes from the weekday, else from the first BYSETPOS value, else 1.
				// For example, MO with BYSETPOS -1 gives "1- MO".
				int offset = day.getOffset() != 0 ? day.getOffset()
						: (getSetPosList().isEmpty() ? 1 : ((Integer) getSetPosList().get(0)).intValue());
				value.append(' ').append(toVCalNumber(offset)).append(' ').append(day.getDay());
			}
		}
		else if (MONTHLY.equals(frequency)) {
			value.append("MD").append(interval); //$NON-NLS-1$
			for (Object day : getMonthDayList()) {
				value.append(' ').append(toVCalNumber(((Integer) day).intValue()));
			}
		}
		else if (!getYearDayList().isEmpty()) {
			value.append("YD").append(interval); //$NON-NLS-1$
			for (Object day : getYearDayList()) {
				value.append(' ').append(day);
			}
		}
		else {
			value.append("YM").append(interval); //$NON-NLS-1$
			for (Object month : getMonthList()) {
				value.append(' ').append(month);
			}
		}
		// An end date takes precedence over a count. A count that is not positive is written as
		// "#0".
		if (getUntil() != null) {
			value.append(' ').append(getUntil());
		}
		else {
			value.append(" #").append(getCount() > 0 ? getCount() : 0); //$NON-NLS-1$
		}
		return value.toString();
	}

	/*
	 * 2 is "2+", -1 is "1-".
	 */
	private static String toVCalNumber(int number) {
		return number < 0 ? -number + "-" : number + "+"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Reads the leading "D1", "W2", "MP1", ... and returns the type letters.
	 */
	private String setFrequencyAndInterval(String token) throws ParseException {
		// The leading letters are the type and the digits after them the interval: "MP12" gives
		// MONTHLY with interval 12. Without digits the ical4j default interval stays.
		int i = 0;
		while (i < token.length() && Character.isLetter(token.charAt(i))) {
			i++;
		}
		String type = token.substring(0, i);
		if ("D".equals(type)) { //$NON-NLS-1$
			setFrequency(DAILY);
		}
		else if ("W".equals(type)) { //$NON-NLS-1$
			setFrequency(WEEKLY);
		}
		else if ("MP".equals(type) || "MD".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			setFrequency(MONTHLY);
		}
		else if ("YM".equals(type) || "YD".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
			setFrequency(YEARLY);
		}
		else {
			throw new ParseException("Unknown recurrence type: " + token, 0); //$NON-NLS-1$
		}
		if (i < token.length()) {
			setInterval(Integer.parseInt(token.substring(i)));
		}
		return type;
	}

	/*
	 * "3" or "3+" is 3, "1-" is -1 (counted from the end).
	 */
	private static int toNumber(String token) {
		if (token.endsWith("-")) { //$NON-NLS-1$
			return -Integer.parseInt(token.substring(0, token.length() - 1));
		}
		if (token.endsWith("+")) { //$NON-NLS-1$
			return Integer.parseInt(token.substring(0, token.length() - 1));
		}
		return Integer.parseInt(token);
	}
}

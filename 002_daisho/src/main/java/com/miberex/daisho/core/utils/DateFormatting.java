package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.prefs.Core_Preferences;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Formats dates and times, using the print formats from the preferences
 * for GregorianCalendar values and short formats for Date values.
 */
public class DateFormatting {

	static final Core_Preferences prefs = Core_Preferences.getInstance();
	
	/**
	 * These DateFormat instances are shared; DateFormat is not thread-safe, so concurrent calls
	 * need outside synchronization.
	 */
	static final DateFormat dateFormat 			= DateFormat.getDateInstance(DateFormat.SHORT);
	static final DateFormat dateTimeFormat 	= DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	
	/**
	 * @param gc a GregorianCalendar object whose date is formatted
	 * @return the date in the preferred date format
	 */
	public static String formatDate(GregorianCalendar gc) {
		// The preference is a String.format pattern that must accept a calendar argument, such as
		// %tD; an unsuitable pattern throws at run time.
		return String.format(prefs.getDatePrintFormat(), gc);
	}
	
	/**
	 * @param gc a GregorianCalendar object whose time is formatted
	 * @return the time in the preferred time format
	 */
	public static String formatTime(GregorianCalendar gc) {
		return String.format(prefs.getTimePrintFormat(), gc);
	}
	
	/**
	 * Format the date and the time
	 * @param gc a GregorianCalendar object whose date and time are formatted
	 * @return the date and the time, separated by a space
	 */
	public static String formatDateTime(GregorianCalendar gc) {
		// Date and time are formatted separately, so the preferences are read twice.
		return formatDate(gc) + " " + formatTime(gc);
	}
	
	/**
	 * Format a date in short format
	 * @param date The date
	 * @return Short format
	 */
	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	/**
	 * Format a date with time in short format
	 * @param date The date
	 * @return Short format
	 */
	public static String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}
	
	/**
	 * Formats the date and the time; the result is not output anywhere.
	 * @param gc a GregorianCalendar object
	 */
	public static void print(GregorianCalendar gc) {
		formatDateTime(gc);
	}
	
	/**
	 * Same as print(GregorianCalendar) for a normal Date object
	 * @param date the date
	 */
	public static void print(Date date) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		print(gc);
	}
}

package com.miberex.daisho.gui_core.widgets;

import java.util.GregorianCalendar;

/**
 * Provides the method to set the start date: The date which represents the first
 * visible date (day).
 * 
 */
public interface IDateSetter {

	/**
	 * Returns the start date (first visible date / day)
	 */
	public abstract GregorianCalendar getStart_date();

	/**
	 * Number of visible days, counted from the start date.
	 */
	public abstract int getDays();

	public abstract GregorianCalendar getSelectedDay();

	public abstract void setSelectedDay(GregorianCalendar day);

	/**
	 * Updates the selected date
	 */
	public abstract void updateSelectedDate(GregorianCalendar date);

	/**
	 * Set the date in the datebar: First visible day
	 * 
	 * @param start_date
	 */
	public abstract void setStart_date(GregorianCalendar start_date, boolean bReload);

}

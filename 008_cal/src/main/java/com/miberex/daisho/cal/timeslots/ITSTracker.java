package com.miberex.daisho.cal.timeslots;

import java.util.GregorianCalendar;

/**
 * Gives the date and time at the position being tracked.
 */
public interface ITSTracker {
	/**
	 * 
	 * @return the {@link GregorianCalendar} value of the DateTime at the tracked position
	 */
	public GregorianCalendar getDTFromXY();
}

/*
 * Exposes the start and end time of a calendar item.
 */
package com.miberex.daisho.core.interfaces;

import java.util.GregorianCalendar;

public interface IDaishoMouseTrackCalItem {
	public GregorianCalendar getStart();
	public GregorianCalendar getEnd();
}

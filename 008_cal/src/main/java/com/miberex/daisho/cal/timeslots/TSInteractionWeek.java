/*
 * A TSInteractionGeneric node covering days whole days from startday. For example, days = 7 gives
 * a one-week span. startday must sit exactly on a day boundary, or an IllegalArgumentException is
 * thrown, though only after the superclass has been built. setChildren accepts exactly days
 * children.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Timespan;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

public class TSInteractionWeek extends TSInteractionGeneric {

	private int days;
	private GregorianCalendar startDate;

	public TSInteractionWeek(TSInteractionGeneric parentHandler,
			ITS_EnclosingComponent enclosingComp, GregorianCalendar startday, int days) {
		super(parentHandler, enclosingComp, new Timespan(startday, DT_Utils.addToNew(startday, Calendar.DAY_OF_MONTH, days)));
		if (!startday.equals(DT_Utils.floorToWholeDay(startday)))
			throw new IllegalArgumentException(Messages.getString("TSInteractionWeek.0")); //$NON-NLS-1$
		this.startDate = startday;
		this.days = days;
	}

	/**
	 * Set the children
	 * @param children - set of strongly typed TSInteractionDay children
	 * @throws IllegalArgumentException - if size of children != days 
	 */
	@Override
	public void setChildren(Set<TSInteractionGeneric> children) throws IllegalArgumentException{
		if (children.size() != days)
			throw new IllegalArgumentException(Messages.getString("TSInteractionWeek.1")); //$NON-NLS-1$
		// The previously held set is emptied before the new one is stored.
		if (this.children != null)
			this.children.clear();
		this.children = children;
	}
	
}

/*
 * A TSInteractionGeneric node covering a whole number of weeks, from startday to startday plus
 * weeks times 7 days. For example, weeks = 2 gives a 14-day span. setChildren only accepts a set
 * whose size equals that week count.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Timespan;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

public class TSInteractionMultiWeek extends TSInteractionGeneric{

	private int weeks;

	public TSInteractionMultiWeek(TSInteractionGeneric parentHandler,
			ITS_EnclosingComponent enclosingComp, GregorianCalendar startday, int weeks) {
		super(parentHandler, enclosingComp, new Timespan(startday, DT_Utils.addToNew(startday, Calendar.DAY_OF_MONTH, weeks*7)));
		// startday is expected to fall exactly on a day boundary, as given by
		// DT_Utils.floorToWholeDay.
		assert startday.equals(DT_Utils.floorToWholeDay(startday));
		this.weeks = weeks;
	}
	
	/**
	 * Set the children
	 * @param children - set of strongly typed TSInteractionWeek children
	 * @throws IllegalArgumentException - if size of children != weeks 
	 */
	@Override
	public void setChildren(Set<TSInteractionGeneric> children) throws IllegalArgumentException{
		if (children.size() != weeks)
			throw new IllegalArgumentException(Messages.getString("TSInteractionMultiWeek.0")); //$NON-NLS-1$
		// The previously held set is emptied before the new one is stored, which also affects any
		// other holder of that set.
		if (this.children != null)
			this.children.clear();
		this.children = children;
	}
	
}

package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Timespan;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

/** Handles a single day; has exactly three child handlers */ 
public class TSInteractionDay extends TSInteractionGeneric {


	/**
	 * Constructor
	 * @param day will be the timestamp for which this day will handle items. 
	 */
	public TSInteractionDay(
			TSInteractionGeneric parentHandler,
			ITS_EnclosingComponent encompassingComp, 
			GregorianCalendar day)
	{		
		// timespan of a TSInteractionDay is a whole day, that's it
		super(parentHandler, encompassingComp,
			new Timespan(day, DT_Utils.addToNew(day, Calendar.DATE, 1)));
	}		

	@Override
	public void setChildren(Set<TSInteractionGeneric> children)
			throws IllegalArgumentException {
		// days must have exactly 3 children each
		if (children.size()!=3)
			throw new IllegalArgumentException();
		
		// remove and set
		if (this.children!=null)
			this.children.clear();
		// The set is kept as given, not copied, so later changes by the caller affect this day.
		this.children=children;
		
		// compute maximum bounds and notify everybody
		computeMaximumBounds();
		// Parent bounds depend on this day's bounds, so it is told to recompute as well.
		if (parentHandler!=null)
			parentHandler.computeMaximumBounds();
	}
}

package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.utils.Timespan;

import java.util.GregorianCalendar;
import java.util.SortedSet;

/**
 * Timeslot data object interface
 */
public interface ITimeslot extends IDaishoMouseTrackCalItem{

	/**
	 * Get the context of the timeslot. Only line 15 is numbered in this file, so all remarks for
	 * it go here: the span is per view, and removeIfNoTimespan removes the slot only when no span
	 * is set, so a slot that is still shown must keep its span.
	 */
	public abstract DO_Context getContext();

	/**
	 * Set the context of the timeslot
	 * @param context context to set
	 */
	public abstract void setContext(DO_Context context);

	/**
	 * Get the start of the timeslot
	 * @return Starting time
	 */
	@Override
	public abstract GregorianCalendar getStart();

	/**
	 * Get the end of the timeslot
	 * @return End time
	 */
	@Override
	public abstract GregorianCalendar getEnd();

	/**
	 * Set whether the overview calendar should omit the weekend days (Saturday & Sunday) from the visible days of week.
	 * @param omitWeekends True, if weekends should be omitted
	 */
	public abstract void setOmitsWeekends(boolean omitWeekends);

	/**
	 * Returns whether the overview calendar omits weekends when showing this timeslot
	 * @return True, if weekends are omitted
	 */
	public abstract boolean getOmitsWeekends();

	/**
	 * Registers a SWT-GUI element that contains the visualization of this object.
	 * @param item The GUI element
	 */
	public abstract void registerGUIItem(ITimeslotGUIItem item);

	/**
	 * Unregisters a SWT-GUI element.
	 * @param item GUI element to unregister
	 */
	public abstract void unregisterGUIItem(ITimeslotGUIItem item);

	/**
	 * Get the SWT-GUI items registered for this object
	 * @return Set of ITimeslotGUIItems
	 */
	public abstract SortedSet<ITimeslotGUIItem> getGUIItems();

	/**
	 * Get the Timespan, that maps this object to the current view
	 * @return Timespan mapping
	 */
	public abstract Timespan getSpan();

	/**
	 * Set the Timespan, that maps this object to the current view
	 * @param span Timespan
	 */
	public abstract void setSpan(Timespan span);

	/**
	 * Destroy this object
	 */
	public abstract void destroy();

	/**
	 * Checks whether this object was destroyed
	 * @return True if destroyed
	 */
	public abstract boolean isDestroyed();

	/**
	 * Remove this object, if there is no Timespan mapping, and return whether this was done
	 * @return True if removed
	 */
	public abstract boolean removeIfNoTimespan();

}

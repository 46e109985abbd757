/*
 * Immutable event describing a filter change: an optional filter expression, an optional date
 * range, an overdue flag and an optional action state. Each constructor sets the parts it is not
 * given to null or false. A date range is kept only when both ends are given, and hasTimeRangeSet
 * reports whether it was.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

import java.util.EventObject;
import java.util.GregorianCalendar;

public class FilterChangedEvent extends EventObject {

	private static final long serialVersionUID = -9159461007173626701L;
	private final FilterExpr filter;
	private final GregorianCalendar startDate;
	private final GregorianCalendar endDate;
	/**
	 * True exactly when both startDate and endDate are non-null.
	 */
	private final boolean bTimeSet;
	private final boolean showOverdueEvents;
	private final ActionToGenericTodo.ActionState state;
	
	/**
	 * An event with nothing set; DW_SimpleMailAddressTable uses one for its first load.
	 */
	public FilterChangedEvent(Object source) {
		this(source, null);
	}

	public FilterChangedEvent(Object source, FilterExpr filter) {
		super(source);
		this.filter = filter;
		this.startDate = null;
		this.endDate = null;
		this.bTimeSet = false;
		this.showOverdueEvents = false;
		this.state = null;
	}

	public FilterChangedEvent(Object source, GregorianCalendar startDate,
			GregorianCalendar endDate) {
		super(source);
		this.filter = null;
		// Example: a start date with a null end date stores both as null, and hasTimeRangeSet
		// returns false.
		if (startDate != null && endDate != null) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.bTimeSet = true;
		} else {
			this.startDate = null;
			this.endDate = null;
			this.bTimeSet = false;
		}
		this.showOverdueEvents = false;
		this.state = null;	}

	public FilterChangedEvent(Object source, FilterExpr filter,
			GregorianCalendar startDate, GregorianCalendar endDate) {
		// Delegates with showOverdueEvents false and leaves the action state null.
		this(source, filter, startDate, endDate, false);
	}

	public FilterChangedEvent(Object source, FilterExpr filter,
			GregorianCalendar startDate, GregorianCalendar endDate, boolean showOverdueEvents) {
		super(source);
		this.filter = filter;
		if (startDate != null && endDate != null) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.bTimeSet = true;
		} else {
			this.startDate = null;
			this.endDate = null;
			this.bTimeSet = false;
		}
		this.showOverdueEvents = showOverdueEvents;
		this.state = null;
	}
	
	public FilterChangedEvent(Object source, FilterExpr filter,
			GregorianCalendar startDate, GregorianCalendar endDate, boolean showOverdueEvents, ActionToGenericTodo.ActionState state) {
		super(source);
		this.filter = filter;
		// Same range rule as the other constructors: one missing end drops both dates.
		if (startDate != null && endDate != null) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.bTimeSet = true;
		} else {
			this.startDate = null;
			this.endDate = null;
			this.bTimeSet = false;
		}
		this.showOverdueEvents = showOverdueEvents;
		this.state = state;
	}

	public FilterExpr getFilter() {
		return this.filter;
	}

	@Override
	public String toString() {
		return this.filter.getExpression();
	}

	/**
	 * Check this before using getStartDate or getEndDate, which are null when no range was set.
	 */
	public boolean hasTimeRangeSet() {
		return this.bTimeSet;
	}

	public GregorianCalendar getStartDate() {
		return this.startDate;
	}

	public GregorianCalendar getEndDate() {
		return this.endDate;
	}
	
	public boolean showOverdueEvents() {
		return this.showOverdueEvents;
	}
	
	/**
	 * Non-null only when the six-argument constructor was given a state.
	 */
	public ActionToGenericTodo.ActionState getActionState() {
		return this.state;
	}
}

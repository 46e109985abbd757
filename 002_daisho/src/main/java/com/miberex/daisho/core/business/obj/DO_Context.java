package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_Color;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Timespan;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * A context object. A context is a named timespan to which timeslots,
 * budgets, actions, goals and other items can belong.
 */
public class DO_Context extends DO_DaishoObject {

	/**
	 * helper flag to allow the context to hold its default color.
	 */
	private boolean isColorSet = false;

	/**
	 * Create a new context with the default object type
	 */
	public DO_Context() {
		this(DO_ContextType.getInstance());
	}

	/**
	 * Create a new context with the given object type
	 */
	public DO_Context(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	public void load(ResultSet rs) throws DaishoDB_Exception {
		// Loaded rows carry their own stored color, so the flag is raised after loading to stop
		// getColor() from overwriting it with the green fallback.
		super.load(rs);
		isColorSet = true;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObject#setDefaultValues()
	 */
	@Override
	public void setDefaultValues() {
		// The order matters: each setter clears the default mark, so every attribute is marked
		// default again right after it is set. COLOR is marked default only, because its value is
		// filled in lazily by getColor().
		attrList.get(DO_ContextType.E_DaishoContextAttr.COLOR.def.getAttrID())
				.setDefault(true);
		setName(Messages.getString("DO_Context.0")); //$NON-NLS-1$
		attrList.get(DO_ContextType.E_DaishoContextAttr.NAME.def.getAttrID())
				.setDefault(true);
		// The start is today floored to midnight, which also meets the zero-seconds and
		// zero-milliseconds assertion in setStart().
		GregorianCalendar thisDay = DT_Utils.floorToWholeDay(new GregorianCalendar());
		setStart(thisDay);
		attrList.get(DO_ContextType.E_DaishoContextAttr.START.def.getAttrID())
				.setDefault(true);
		// The default span is seven days: for a context created on any day at 14:30, start is that
		// day at 00:00 and end is the same time seven days later.
		setEnd(DT_Utils.addToNew(thisDay, Calendar.DATE, 7));
		attrList.get(DO_ContextType.E_DaishoContextAttr.END.def.getAttrID())
				.setDefault(true);
		// ACTIVE is the only default that keeps its non-default mark, because setDefault(true) is
		// never called for it.
		setActive(true);
	}

	/**
	 * Sets the color of the context.
	 * 
	 * @param color
	 *            the new color
	 */
	public void setColor(Color color) {
		isColorSet = true;
		DA_Color attr = (DA_Color) attrList.get(DO_ContextType.E_DaishoContextAttr.COLOR.def.getAttrID());
		attr.set(color);
		attr.setDefault(false);
	}

	/**
	 * Returns the color of the context. If no color has been set or loaded
	 * yet, the default color is set first.
	 * 
	 * @return the color of the context
	 * @see com.miberex.daisho.core.attributes.DA_Color#getColor()
	 */
	public Color getColor() {
		// A new context shows green only once its color is first read, and setColor() then raises
		// the flag, so the fallback is applied at most once and clears the default mark.
		if (!isColorSet) {
			setColor(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		}
		return ((DA_Color) attrList.get(DO_ContextType.E_DaishoContextAttr.COLOR.def.getAttrID())).
				getColor();
	}

	/**
	 * @param name
	 *            the new name of the context
	 */
	public void setName(String name) {
		DA_String attr = (DA_String) attrList.get(DO_ContextType.E_DaishoContextAttr.NAME.def.getAttrID());
		attr.set(name);
		attr.setDefault(false);
	}

	/**
	 * @return the name of the context
	 */
	public String getName() {
		return ((DA_String) attrList.get(DO_ContextType.E_DaishoContextAttr.NAME.def.getAttrID())).
				get();
	}

	/**
	 * @return the name with every '&amp;' doubled, for use as a menu text
	 */
	public String getNameForMenu() {
		String name = getName();
		// A single '&' in a menu text marks a mnemonic, so every '&' is doubled to show it
		// literally; "R&D" becomes "R&&D". replaceAll takes a regex, but '&' has no special
		// meaning in it.
		name = name.replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
		return name;
	}

	/**
	 * @return "ACTIVE" if the context is active, otherwise "INACTIVE"
	 */
	public String getActiveDecode() {
		String attr = attrList.get(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID()).
				get();
		// Anything other than "true", in any letter case, decodes as "INACTIVE".
		if (attr.equalsIgnoreCase("true")) { //$NON-NLS-1$
			return "ACTIVE"; //$NON-NLS-1$
		} else {
			return "INACTIVE"; //$NON-NLS-1$
		}

	}

	/**
	 * Sets the timespan for which this context will be valid (start and end
	 * datetime).
	 * 
	 * @param span
	 *            the span
	 */
	public void setSpan(Timespan span) {
		// Start and end are stored separately with no check that start comes before end.
		setStart(span.getStart());
		setEnd(span.getEnd());
	}

	/**
	 * Returns the timespan for which the context is valid (start and end
	 * datetime).
	 * 
	 * @return the span
	 */
	public Timespan getSpan() {
		return new Timespan(getStart(), getEnd());
	}

	/**
	 * Set a context start. Seconds and milliseconds are expected to be zero.
	 * 
	 * @param start
	 *            the new start
	 */
	private void setStart(GregorianCalendar start) {
		assert start != null;
		// Only enforced when assertions are enabled; otherwise a value with seconds is stored as
		// given.
		assert start.get(Calendar.SECOND) == 0 && start.get(Calendar.MILLISECOND) == 0;
		DA_DateTime attr = (DA_DateTime) attrList.get(DO_ContextType.E_DaishoContextAttr.START.def.getAttrID());
		attr.set(start);
		attr.setDefault(false);
	}

	/**
	 * Return start date/time of the context.
	 * 
	 * @return the start (cloned)
	 */
	private GregorianCalendar getStart() {
		// The stored calendar is cloned so callers cannot change the context's start through the
		// returned object.
		return (GregorianCalendar) ((DA_DateTime) attrList.get(DO_ContextType.E_DaishoContextAttr.START.def.getAttrID())).
				getObj().clone();
	}

	/**
	 * Set a context end. Seconds and milliseconds are expected to be zero.
	 * 
	 * @param end
	 *            the new end
	 */
	private void setEnd(GregorianCalendar end) {
		assert end != null;
		assert end.get(Calendar.SECOND) == 0 && end.get(Calendar.MILLISECOND) == 0;
		DA_DateTime attr = (DA_DateTime) attrList.get(DO_ContextType.E_DaishoContextAttr.END.def.getAttrID());
		attr.set(end);
		attr.setDefault(false);
	}

	/**
	 * Return end date/time of the context.
	 * 
	 * @return the end (cloned)
	 */
	private GregorianCalendar getEnd() {
		// Cloned for the same reason as getStart().
		return (GregorianCalendar) ((DA_DateTime) attrList.get(DO_ContextType.E_DaishoContextAttr.END.def.getAttrID())).
				getObj().clone();
	}

	/**
	 * Returns a list of all timeslots that belong to this context.
	 * 
	 * @return a list of timeslots belonging to this context
	 */
	public List<ITimeslot> getTimeslots() {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.TIMESLOTS.def.getAttrID())).
				getObjects();
		List<ITimeslot> ret = new LinkedList<ITimeslot>();
		for (DO_DaishoObject obj : objects) {
			// Each related object is cast, so an element that does not implement ITimeslot throws
			// ClassCastException. The result is a new list, so changing it does not touch the
			// relation.
			ret.add((ITimeslot) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all timeslots that belong to this context that match the
	 * given filter.
	 * 
	 * @param filter
	 *            the filter
	 * @return a (filtered) list of timeslots belonging to this context
	 */
	public List<ITimeslot> getTimeslots(FilterExpr filter) {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.TIMESLOTS.def.getAttrID())).
				getObjects(filter);
		List<ITimeslot> ret = new LinkedList<ITimeslot>();
		// Same cast rule as the unfiltered overload; only the matching objects are copied.
		for (DO_DaishoObject obj : objects) {
			ret.add((ITimeslot) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all budgets that belong to this context.
	 * 
	 * @return a list of budgets belonging to this context
	 */
	public List<DO_Budget> getBudgets() {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.BUDGETS.def.getAttrID())).
				getObjects();
		List<DO_Budget> ret = new LinkedList<DO_Budget>();
		for (DO_DaishoObject obj : objects) {
			// The cast assumes the BUDGETS relation only yields DO_Budget objects.
			ret.add((DO_Budget) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all budgets that belong to this context that match the
	 * given filter.
	 * 
	 * @param filter
	 *            the filter
	 * @return a (filtered) list of budgets belonging to this context
	 */
	public List<DO_Budget> getBudgets(FilterExpr filter) {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.BUDGETS.def.getAttrID())).
				getObjects(filter);
		List<DO_Budget> ret = new LinkedList<DO_Budget>();
		for (DO_DaishoObject obj : objects) {
			ret.add((DO_Budget) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all actions that belong to this context.
	 * 
	 * @return a list of actions belonging to this context
	 */
	public List<DO_Action> getAction() {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.ACTIONS.def.getAttrID())).
				getObjects();
		List<DO_Action> ret = new LinkedList<DO_Action>();
		for (DO_DaishoObject obj : objects) {
			ret.add((DO_Action) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all actions that belong to this context that match the
	 * given filter.
	 * 
	 * @param filter
	 *            the filter
	 * @return a (filtered) list of actions belonging to this context
	 */
	public List<DO_Action> getActions(FilterExpr filter) {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.ACTIONS.def.getAttrID())).
				getObjects(filter);
		List<DO_Action> ret = new LinkedList<DO_Action>();
		for (DO_DaishoObject obj : objects) {
			ret.add((DO_Action) obj);
		}
		return ret;
	}

	/**
	 * @return true if active context
	 */
	public boolean isActive() {
		return ((DA_Boolean) attrList.get(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID())).
				getBoolean();
	}

	/**
	 * @param active
	 *            true if active context
	 */
	public void setActive(boolean active) {
		DA_Boolean attr = (DA_Boolean) attrList.get(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID());
		attr.set(active);
		attr.setDefault(false);
	}

	/**
	 * Returns a list of all goals that belong to this context.
	 * 
	 * @return a list of goals belonging to this context
	 */
	public List<DO_Goal> getGoals() {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.GOALS.def.getAttrID())).
				getObjects();
		List<DO_Goal> ret = new LinkedList<DO_Goal>();
		for (DO_DaishoObject obj : objects) {
			ret.add((DO_Goal) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all historic entries that belong to this context.
	 * 
	 * @return a list of history entries belonging to this context
	 */
	public List<DO_ContactsHistory> getHistory() {
		List<DO_DaishoObject> objects = ((DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.HISTORY.def.getAttrID())).
				getObjects();
		List<DO_ContactsHistory> ret = new LinkedList<DO_ContactsHistory>();
		for (DO_DaishoObject obj : objects) {
			ret.add((DO_ContactsHistory) obj);
		}
		return ret;
	}

	/**
	 * Returns a list of all contact groups that belong to this context.
	 * 
	 * @return a list of contact groups belonging to this context
	 */
	public List<DO_DaishoObject> getContactGroups() {
		DA_RelatedList attr = (DA_RelatedList) attrList.get(DO_ContextType.E_DaishoContextAttr.CONTACT_GROUP.def.getAttrID());
		// Unlike the other getters, this returns the relation's own list without copying or
		// casting it.
		return attr.getObjects();
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObject#getCompareString()
	 */
	@Override
	public String getCompareString() {
		// Comparison and display both use the name, so contexts with equal names compare as equal.
		return getName();
	}

	@Override
	public String toString() {
		return getName();
	}
}

package com.miberex.daisho.cal.gui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class collects various GUI elements that can be updated as a group.
 * <p>
 * Accessed as a singleton.
 * 
 */
public class GuiElementBroker {

	/**
	 * An enum of the different possible GUI element types. Used for
	 * categorisation.
	 * 
	 * 
	 */
	public enum GuiElement {
		/** Week view */
		WEEK_VIEW,
		/** Week and Month view */
		WEEK_MONTH_VIEW;
	}

	/**
	 * Sets, so registering the same widget twice keeps a single entry.
	 */
	private Set<CompWeek> setCompWeek = new HashSet<CompWeek>();
	private Set<CompWeekMonth> setCompWeekMonth = new HashSet<CompWeekMonth>();

	private static GuiElementBroker instance = null;

	/**
	 * Get an instance of the broker
	 * 
	 * @return the broker to use
	 */
	public static GuiElementBroker getInstance() {
		if (instance == null) {
			instance = new GuiElementBroker();
		}
		return instance;
	}

	private GuiElementBroker() {
	}

	/**
	 * Register an object of type CompWeek to the broker. Is is recommended that
	 * the registration and the unregistration are done in an SWT DisposeEvent.
	 * 
	 * @param par_compWeek
	 *            the CompWeek object to register
	 */
	public void register(CompWeek par_compWeek) {
		if (!setCompWeek.contains(par_compWeek)) {
			setCompWeek.add(par_compWeek);
		}
	}

	/**
	 * Unregister a CompWeek object from the broker. Must be called for each
	 * registered GUI element when they are not needed anymore.
	 * 
	 * @param par_compWeek
	 *            the object to unregister
	 */
	public void unregister(CompWeek par_compWeek) {
		if (setCompWeek.contains(par_compWeek)) {
			setCompWeek.remove(par_compWeek);
		}
	}

	/**
	 * Get all the registered CompWeek objects.
	 * 
	 * @return the Set with registered CompWeek objects
	 */
	public Set<CompWeek> getCompWeek() {
		// Returns the live set, not a copy, so callers see later registrations.
		return setCompWeek;
	}

	/**
	 * Register an object of type CompWeekMonth to the broker. Is is recommended
	 * that the registration and the unregistration are done in an SWT
	 * DisposeEvent.
	 * 
	 * @param par_compWeekMonth
	 *            the CompWeekMonth object to register
	 */
	public void register(CompWeekMonth par_compWeekMonth) {
		if (!setCompWeekMonth.contains(par_compWeekMonth)) {
			setCompWeekMonth.add(par_compWeekMonth);
		}
	}

	/**
	 * Unregister a CompWeekMonth object from the broker. Must be called for
	 * each registered GUI element when they are not needed anymore.
	 * 
	 * @param par_compWeekMonth
	 *            the object to unregister
	 */
	public void unregister(CompWeekMonth par_compWeekMonth) {
		if (setCompWeekMonth.contains(par_compWeekMonth)) {
			setCompWeekMonth.remove(par_compWeekMonth);
		}
	}

	/**
	 * Get all the registered CompWeekMonth objects.
	 * 
	 * @return the Set with registered CompWeekMonth objects
	 */
	public Set<CompWeekMonth> getCompWeekMonth() {
		return setCompWeekMonth;
	}

	/**
	 * Get the CompWeek that is now active.
	 * 
	 * @return the CompWeek that is active
	 */
	public CompWeek getActiveCompWeek() {
		CompWeek item = null;
		Iterator<CompWeek> it = setCompWeek.iterator();
		while (it.hasNext()) {
			item = it.next();
			if (item.isActive()) {
				break;
			}
		}
		return item;
	}

}

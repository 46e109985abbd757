/*
 * Passes a selected date from one IDateSetter to all the others through a single shared instance
 * created on the first getInstance call. Widgets register with addDateChangeListener and report
 * changes with setSelectedDate.
 */
package com.miberex.daisho.gui_core;

import com.miberex.daisho.gui_core.widgets.IDateSetter;

import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class DH_DateChangeHandler {
	private List<IDateSetter> dateListeners = new LinkedList<IDateSetter>();
	private static DH_DateChangeHandler instance = null;
	
	public static DH_DateChangeHandler getInstance() {
		if (DH_DateChangeHandler.instance == null)
			DH_DateChangeHandler.instance = new DH_DateChangeHandler();
		return DH_DateChangeHandler.instance;
	}
	
	public void setSelectedDate(GregorianCalendar date, IDateSetter source)
	{
		for (IDateSetter l : this.dateListeners) {
			// The source is skipped by identity, so the date is never echoed back to the widget
			// that set it.
			if (l != source)
				l.updateSelectedDate(date);
		}
	}
	
	/**
	 * A setter added twice is kept twice and would be notified twice.
	 */
	public void addDateChangeListener(IDateSetter setter) {
		if (setter == null)
			throw new IllegalArgumentException();
		
		this.dateListeners.add(setter);
	}
	
	/**
	 * Removing an unregistered setter does nothing; for a duplicate only the first occurrence is
	 * removed.
	 */
	public void removeDateChangeListener(IDateSetter setter) {
		if (this.dateListeners.contains(setter))
			this.dateListeners.remove(setter);
	}
	
}

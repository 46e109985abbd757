/*
 * Contract for a disposable, colorable GUI element that shows one ITimeslot.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.utils.Timespan;

import org.eclipse.swt.graphics.Color;

/**
 * Comparable so that items can be kept in the SortedSet returned by ITimeslot.getGUIItems.
 */
public interface ITimeslotGUIItem extends Comparable<ITimeslotGUIItem>{
	
	void dispose();
	
	boolean isDisposed();
	
	ITimeslot getTs();
	
	Timespan getColumnSpan();
	
	boolean getVisible();
	
	void setColor(Color c);
}

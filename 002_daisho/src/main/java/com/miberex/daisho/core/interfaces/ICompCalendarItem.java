/*
 * Calendar item component contract: it wraps an action-to-GUI mapper, exposes start and end times,
 * and is told to refresh selection, visibility, context color and done state.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.gui_related.ActionToGUIMapper;

import java.util.GregorianCalendar;

public interface ICompCalendarItem {

	public ActionToGUIMapper getActionGuiMapper();
	public void setDaisho_CalendarItem(ActionToGUIMapper item);
	public void markSelected(boolean selected);
	public void setSelected(boolean selected);
	public GregorianCalendar getEnd();
	public GregorianCalendar getStart();
	public void setVisible(boolean visible);
	public boolean isVisible();
	public void updateContextColor();
	public void updateIsDone();
	
}

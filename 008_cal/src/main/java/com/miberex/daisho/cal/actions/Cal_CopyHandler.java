/*
 * Command handler for copy in the calendar. It takes the selected item of the active week view and
 * runs a copy-mode Cal_Clipboard_Action_Cut_Copy on it, and does nothing when no item is selected.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class Cal_CopyHandler extends AbstractHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// This requires the broker to have an active week view, because the result is used without
		// a null check.
		CompWeek compWeek = GuiElementBroker.getInstance().getActiveCompWeek();
		CompCalendarItem item = compWeek.getSelectedCalItem();
		if (item != null) {
			Cal_Clipboard_Action_Cut_Copy copyHandler = new Cal_Clipboard_Action_Cut_Copy(item,false);
			copyHandler.run();
		}
		return null;
	}

}

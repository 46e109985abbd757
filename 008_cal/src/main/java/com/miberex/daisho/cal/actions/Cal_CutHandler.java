/*
 * Command handler for cut in the calendar. It runs a cut-mode Cal_Clipboard_Action_Cut_Copy on the
 * selected item of the active week view, which puts a copy on the clipboard and deletes the
 * original action.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class Cal_CutHandler extends AbstractHandler {

	private Logger log = Logger.getLogger(Cal_CutHandler.class);
	
	public Cal_CutHandler() {
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// This requires an active week view, because the result of getActiveCompWeek is used
		// directly.
		CompWeek compWeek = GuiElementBroker.getInstance().getActiveCompWeek();
		CompCalendarItem item = compWeek.getSelectedCalItem();
		// With no item selected, the command returns without touching the clipboard.
		if (item != null) {
			Cal_Clipboard_Action_Cut_Copy cutHandler = new Cal_Clipboard_Action_Cut_Copy(item,true);
			cutHandler.run();
		}
		return null;
	}

}

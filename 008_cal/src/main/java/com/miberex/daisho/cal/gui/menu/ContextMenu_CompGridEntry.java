/*
 * Builds the context menu shown on a calendar grid slot. It offers four actions that create a
 * meeting, call, task or day event, a separator, and a paste action. Each time the menu is about
 * to show, the paste action's enabled state is re-checked against the local selection transfer on
 * the system clipboard. The menu is exposed as a manager and as its SWT menu.
 */
package com.miberex.daisho.cal.gui.menu;

import com.miberex.daisho.cal.actions.Cal_Clipboard_Action_Paste;
import com.miberex.daisho.cal.actions.Cal_NewCall_Action;
import com.miberex.daisho.cal.actions.Cal_NewDayEvent_Action;
import com.miberex.daisho.cal.actions.Cal_NewMeet_Action;
import com.miberex.daisho.cal.actions.Cal_NewTask_Action;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * provides the context menu for calendar grid entries
 */
public class ContextMenu_CompGridEntry {

	protected static final String ID = "com.miberex.daisho.cal.meeting"; //$NON-NLS-1$

	private IActionBarConfigurer actionBarConfigurer;

	private MenuManager todoItemMenu;
	
	/**
	 * Constructor
	 * @param parent 
	 */
	public ContextMenu_CompGridEntry(final Control parent){
		todoItemMenu = new MenuManager();
		
		Cal_NewMeet_Action newMeetAction = new Cal_NewMeet_Action();
		todoItemMenu.add(newMeetAction);

		Cal_NewCall_Action newCallAction = new Cal_NewCall_Action();
		todoItemMenu.add(newCallAction);

		Cal_NewTask_Action newTaskAction = new Cal_NewTask_Action();
		todoItemMenu.add(newTaskAction);
		
		Cal_NewDayEvent_Action newDayEventAction = new Cal_NewDayEvent_Action();
		todoItemMenu.add(newDayEventAction);

		todoItemMenu.add(new Separator());
		
		Cal_Clipboard_Action_Paste pasteEventAction = new Cal_Clipboard_Action_Paste();
		todoItemMenu.add(pasteEventAction);
		
		// check if clipboard is empty - if so, disable Action
		todoItemMenu.addMenuListener(new IMenuListener(){
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// A clipboard is created on the current display for each opening and disposed
				// right after reading, which releases its native resources. Display.getCurrent
				// returns null off the UI thread, so this listener relies on running on that
				// thread.
				Clipboard cb = new Clipboard(Display.getCurrent());
				final Transfer localTransfer = LocalSelectionTransfer.getTransfer();
				final Object obj = cb.getContents(localTransfer);
				cb.dispose();
				// Enables paste only when the clipboard holds content.
				pasteEventAction.setEnabled(obj != null);
			}
		});
	}

	protected IActionBarConfigurer getActionBarConfigurer() {
		return actionBarConfigurer;
	}
	
	public MenuManager getContextMenu() {
		return todoItemMenu;
	}
	
	public Menu getMenu(){
		// Returns null until the manager has created its SWT menu, for example through
		// createContextMenu.
		return todoItemMenu.getMenu();
	}
}

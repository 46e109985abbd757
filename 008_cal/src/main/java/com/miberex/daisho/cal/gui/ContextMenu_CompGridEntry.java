package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.actions.Cal_Clipboard_Action_Paste;
import com.miberex.daisho.cal.actions.Cal_NewCall_Action;
import com.miberex.daisho.cal.actions.Cal_NewDayEvent_Action;
import com.miberex.daisho.cal.actions.Cal_NewMeet_Action;
import com.miberex.daisho.cal.actions.Cal_NewTask_Action;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * ContextMenu_CompGridEntry - Creates the context menu entry for a calendar
 * grid entry.
 */
public class ContextMenu_CompGridEntry {

	/**
	 * Id string declared for this menu; nothing in this class reads it.
	 */
	protected final static String ID = "com.miberex.daisho.cal.meeting";

	/**
	 * Never assigned here, so the getter returns null unless a subclass sets it.
	 */
	private IActionBarConfigurer actionBarConfigurer;

	private MenuManager todoItemMenu;

	/**
	 * Constructor, which accepts its parent control and constructs a context menu.
	 * 
	 * @param parent parent control.
	 */
	public ContextMenu_CompGridEntry(final Control parent) {
		super();
		// The parent control is not used; the menu is built but not attached to it here.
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
		
		// Paste follows the separator, below the actions that create new entries.
		Cal_Clipboard_Action_Paste pasteEventAction = new Cal_Clipboard_Action_Paste();
		todoItemMenu.add(pasteEventAction);
	}

	protected IActionBarConfigurer getActionBarConfigurer() {
		return actionBarConfigurer;
	}

	/**
	 * Return the context menu.
	 * 
	 * @return {@link MenuManager} of this instance.
	 */
	public MenuManager getContextMenu() {
		return todoItemMenu;
	}

	/**
	 * Return the menu.
	 * 
	 * @return {@link Menu} of this instance.
	 */
	public Menu getMenu() {
		// Returns null until the manager has created its menu, e.g. through createContextMenu.
		return todoItemMenu.getMenu();
	}
}

/*
 * Builds the right-click menu for action tables and holds every menu entry the table needs. The
 * constructor creates all entries once: four creation actions get the goal provider and the
 * addContacts flag, and the entries that act on existing actions get the table's selection
 * provider. The class registers itself as its own menu listener. Each time the menu opens,
 * menuAboutToShow replaces the participant submenu, placed at the "contacts" group marker, with
 * one built from the first selected action. getAction hands selected entries to callers outside
 * the menu.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.actions.Cal_NewCall_Action;
import com.miberex.daisho.cal.actions.Cal_NewDayEvent_Action;
import com.miberex.daisho.cal.actions.Cal_NewMeet_Action;
import com.miberex.daisho.cal.actions.Cal_NewTask_Action;
import com.miberex.daisho.cal.actions.ExportICalendarAction;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.gui.tables.impl.action.ChangeContextMenuManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class ActionTableMenuManager extends MenuManager implements IMenuListener {

	/**
	 * Keys accepted by getAction. Mark-as-done and export have no key, so callers cannot obtain
	 * them through getAction.
	 */
	public enum MenuAction {
		NEW_MEETING,
		NEW_CALL,
		NEW_TASK,
		NEW_DAY_EVENT,
		EDIT_ACTION,
		DELETE_ACTION
	}
	private final ISelectionProvider provider;

	private final Action newMeeting;
	private final Action newCall;
	private final Action newTask;
	private final Action newDayEvent;
	private final Action edit;

	private final Action exportICalendarAction;

	private final MenuManager changeContextMenu;
	// need to remove the last one and replace it with the actual
	private MenuManager showContactMenu; 
	/**
	 * Fixed anchor between the change-context submenu and the delete separator where the
	 * participant submenu is appended.
	 */
	private final GroupMarker showContactMenuGroup;
	
	private final Action delete;
	private final Action markAsDone;

	/**
	 * The shorter constructors default goalProvider to null and addContacts to true.
	 */
	public ActionTableMenuManager(ISelectionProvider provider) {
		this(provider, null, true);
	}
	
	public ActionTableMenuManager(ISelectionProvider provider, boolean addContacts) {
		this(provider, null, addContacts);
	}
	
	public ActionTableMenuManager(ISelectionProvider provider, ISelectionProvider goalProvider) {
		this(provider, goalProvider, true);
	}
	
	public ActionTableMenuManager(ISelectionProvider provider, ISelectionProvider goalProvider, boolean addContacts) {
		this.provider = provider;
		// The listener is registered here, so every later opening of the menu rebuilds the contact
		// submenu.
		this.addMenuListener(this);

		newMeeting = new Cal_NewMeet_Action(addContacts, goalProvider);
		newCall = new Cal_NewCall_Action(addContacts, goalProvider);
		newTask = new Cal_NewTask_Action(addContacts, goalProvider);
		newDayEvent = new Cal_NewDayEvent_Action(addContacts, goalProvider);
		edit = new EditAction(provider);
		exportICalendarAction = new ExportICalendarAction(provider);
		changeContextMenu = new ChangeContextMenuManager(
				Messages.getString("ActionTableMenuManager.0"), provider); //$NON-NLS-1$
		showContactMenuGroup = new GroupMarker("contacts");
		delete = new DeleteActionsFromTable(provider);
		markAsDone = new MarkAsDoneAction(provider);
		
		initializeMenu();
	}

	/**
	 * Order: creation entries, separator, edit, mark-as-done, change-context, contacts, separator,
	 * delete, separator, iCalendar export.
	 */
	private void initializeMenu() {
		this.add(newMeeting);
		this.add(newCall);
		this.add(newTask);
		this.add(newDayEvent);
		
		this.add(new Separator());
		this.add(edit);
		this.add(markAsDone);
		this.add(changeContextMenu);
		this.add(showContactMenuGroup );

		this.add(new Separator());
		this.add(delete);
		
		this.add(new Separator());
		this.add(exportICalendarAction);
	}
	
	public Action getAction( MenuAction action ) {
		switch( action ) {
		case NEW_MEETING:
			return newMeeting;
		case NEW_CALL:
			return newCall;
		case NEW_TASK:
			return newTask;
		case NEW_DAY_EVENT:
			return newDayEvent;
		case EDIT_ACTION:
			return edit;
		case DELETE_ACTION:
			return delete;
		}
		
		// Every MenuAction constant has a case above, so null comes back only for a constant added
		// without one.
		return null;
	}

	public void menuAboutToShow(IMenuManager manager) {
		ActionToGenericTodo actionToDo;
		DO_Action action;
		
		// Dropping the previous submenu first keeps contact submenus from piling up when the menu
		// is opened repeatedly. With an empty or non-action selection, the menu then shows no
		// contact submenu.
		remove(showContactMenu);

		ISelection iSelection = provider.getSelection();
		if (iSelection instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) iSelection;
			if (!selection.isEmpty()) {

				Object object = selection.getFirstElement();
				if (object instanceof ActionToGenericTodo) {
					actionToDo = (ActionToGenericTodo) object;
					action = actionToDo.getAction();
					// The submenu lists the participants of the first selected action only, even
					// when several rows are selected.
					List<DO_Contact> contacts = action.getParticipants();
					showContactMenu = new ShowContactMenuManager(Messages.getString("ActionTableMenuManager.2"), contacts); //$NON-NLS-1$
					appendToGroup( showContactMenuGroup.getGroupName(), showContactMenu );

				}
			}
		}

	}

}

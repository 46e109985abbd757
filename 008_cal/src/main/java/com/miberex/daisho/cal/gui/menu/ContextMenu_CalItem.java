/*
 * Builds the right-click menu for one calendar item, with edit, a context submenu, mark as done, a
 * participants submenu, cut, copy, iCalendar export and delete. The participants submenu is
 * rebuilt from the item's action every time the menu is about to show, so it follows changes to
 * the participants. As the IContextSubMenu callback, it supplies selection listeners that move the
 * item's action into the clicked context. finalizeMenu detaches the listener and disposes the menu
 * manager, after which getContextMenu returns null.
 */
package com.miberex.daisho.cal.gui.menu;

import com.miberex.daisho.cal.actions.Cal_Clipboard_Action_Cut_Copy;
import com.miberex.daisho.cal.actions.ExportICalendarAction;
import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.table.ActionDelete;
import com.miberex.daisho.cal.table.MarkAsDoneAction;
import com.miberex.daisho.cal.table.ShowContactMenuManager;
import com.miberex.daisho.cal.timeslots.ContextSubMenu;
import com.miberex.daisho.cal.timeslots.IContextSubMenu;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ContextMenu_CalItem implements IContextSubMenu{
	
	/**
	 * Builds the context submenu and calls back getNewSelectionAdapter for each entry it creates.
	 */
	private final ContextSubMenu contextSubMenu = new ContextSubMenu();

	private MenuManager calItemMenu;
	private CompCalendarItem calItem;
	
	/**
	 * Marks the slot in the menu where the participants submenu is placed, looked up by its group
	 * name.
	 */
	private final GroupMarker showContactMenuGroup;
	private MenuManager showContactMenu = null;

	
	public ContextMenu_CalItem(CompCalendarItem parent){
		contextSubMenu.addContextSubMenuListener(this);
		
		calItem = parent;
		calItemMenu = new MenuManager();
		
		// create action for edit
		Action editAction = new Action(){
			public void run() {
				// the entry the menu was opened on, selected or not
				calItem.openEditDalog();
			}
		};
		editAction.setText(Messages.getString("ContextMenu_CalItem.0")); //$NON-NLS-1$
		calItemMenu.add(editAction);
		
		calItemMenu.add(contextSubMenu.getNewContextMenu(calItemMenu, this));
		
		MarkAsDoneAction markAsDone = new MarkAsDoneAction(calItem);
		calItemMenu.add(markAsDone);
		
		// add show contacts menu 
		showContactMenuGroup = new GroupMarker("contacts");
		calItemMenu.add(showContactMenuGroup);
		
		// when the menu is about to be opened, we are supposed
		// to refresh the related contact list
		calItemMenu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager){ 
				
				// Hides the previous submenu first, so an action that now has no participants does
				// not show a stale list.
				if(showContactMenu != null){
					showContactMenu.setVisible(false);
				}
				
				// refresh contacts
				
				DO_Action action = calItem.getActionGuiMapper().getAction();
				// Read fresh on each opening from the action currently mapped to the item.
				List<DO_Contact> contacts = action.getParticipants();
				
				if(!contacts.isEmpty()){
					showContactMenu = new ShowContactMenuManager(Messages.getString("ContextMenu_CalItem.2"), contacts); //$NON-NLS-1$
					calItemMenu.replaceItem(showContactMenuGroup.getGroupName(),  showContactMenu);
					calItemMenu.replaceItem(showContactMenuGroup.getGroupName(),  showContactMenu);
					showContactMenu.setVisible(true);
				}
			}
		});
		
		calItemMenu.add(new Separator());
		
		// The boolean flag separates cut (true) from copy (false) on the same action class.
		Cal_Clipboard_Action_Cut_Copy cut = new Cal_Clipboard_Action_Cut_Copy(calItem, true);
		calItemMenu.add(cut);
		Cal_Clipboard_Action_Cut_Copy copy = new Cal_Clipboard_Action_Cut_Copy(calItem, false);
		calItemMenu.add(copy);
		
		calItemMenu.add(new Separator());
		
		Action exportToFileAction = new Action() {
			
			@Override
			public void run() {
				DO_Action action = calItem.getActionGuiMapper().getAction();
				ActionToGenericTodo actionToGenericTodo = new ActionToGenericTodo(action);
				ExportICalendarAction action2 = new ExportICalendarAction(new StructuredSelection(actionToGenericTodo));
				action2.run();
			}
		};
		exportToFileAction.setText(Messages.getString("ContextMenu_CalItem.3")); //$NON-NLS-1$
		
		calItemMenu.add(exportToFileAction);
		
		
		calItemMenu.add(new Separator());
		
		// create action for delete
		Action deleteAction = new Action(){
			public void run() {
				ActionDelete.deleteAction(calItem.getActionGuiMapper(), calItem.getShell());
			}
		};
		deleteAction.setText(Messages.getString("ContextMenu_CalItem.1")); //$NON-NLS-1$
		calItemMenu.add(deleteAction);
	}
		
	@Override
	protected void finalize() throws Throwable {
		contextSubMenu.removeContextSubMenuListener(this);
		if(calItemMenu != null){
			calItemMenu.removeAll();
			calItemMenu.dispose();
			calItemMenu = null;
		}
		calItem = null;
		super.finalize();
	}

	@Override
	public SelectionAdapter getNewSelectionAdapter(int index, DO_Context context) {
		// The index is ignored; the listener depends only on the item's mapper and the context.
		return new ContextItemListener(calItem, context);
	}

	/**
	 * action listener for a click on a context menu item
	 */
	class ContextItemListener extends SelectionAdapter{
		private DO_Context context;
		private ActionToGUIMapper actionToGuiMapper;
		
		public ContextItemListener(CompCalendarItem calItem, DO_Context context){
			this.actionToGuiMapper = calItem.getActionGuiMapper();
			this.context = context;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			// Sets the context only when the chosen context's key differs from the current one, so
			// re-choosing the current context changes nothing.
			if(!actionToGuiMapper.getContextKey().equals(context.getPrimaryKey())){
				actionToGuiMapper.setContext(context, null);
			}
		}
	}

	@Override
	public MenuManager getContextMenu() {
		return calItemMenu;
	}

	public void finalizeMenu() {
		try {
			// Exceptions from the cleanup are printed and not passed to the caller.
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}

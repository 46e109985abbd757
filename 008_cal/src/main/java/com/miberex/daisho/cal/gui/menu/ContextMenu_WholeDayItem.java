/*
 * Builds and holds the right-click menu for one whole-day calendar item: an edit entry, a context
 * submenu, a participants slot, a separator and a delete entry. The edit and delete entries read
 * the item's action through its GUI mapper when they run, so they act on whatever action the item
 * holds at that moment. A menu listener rebuilds the participants submenu each time the menu
 * opens. Choosing a context calls back into getNewSelectionAdapter, whose listener updates the
 * item's context.
 */
package com.miberex.daisho.cal.gui.menu;

import com.miberex.daisho.cal.gui.CompDayEventItem;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.table.ShowContactMenuManager;
import com.miberex.daisho.cal.timeslots.ContextSubMenu;
import com.miberex.daisho.cal.timeslots.IContextSubMenu;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ContextMenu_WholeDayItem implements IContextSubMenu {
    /**
     * The menu built by the constructor that takes an item; null for the no-argument constructor
     * and after finalize.
     */
    private MenuManager wholeDayItemMenu;
    private CompDayEventItem dayEventItem;
    private final ContextSubMenu contextSubMenu = new ContextSubMenu();
    private GroupMarker showContactMenuGroup;
    /**
     * Participants submenu from the latest opening; null until the menu first opens on an action
     * with participants. It is kept so the next opening can hide it before a new one is built.
     */
    private MenuManager showContactMenu = null;

    /**
     * Leaves every field except contextSubMenu unset, so getContextMenu returns null for an
     * instance built this way.
     */
    public ContextMenu_WholeDayItem() {
        super();
    }
    
    /**
     * Builds the right click menu of a whole day item.
     */
    public ContextMenu_WholeDayItem(CompDayEventItem parent) {
    	super();
        // Registers this object as listener of the context submenu helper, which also receives it
        // again below when building the submenu.
        this.contextSubMenu.addContextSubMenuListener(this);
    	this.dayEventItem = parent;
    	this.wholeDayItemMenu = new MenuManager();
        final Action editAction = new Action() {
            public void run() {
                // the item the menu was opened on, selected or not
                Dialog_CalItem_Edit.openEditDalog(dayEventItem.getActionGuiMapper(), dayEventItem.getShell());
            }
        };
        editAction.setText(Messages.getString("ContextMenu_CalItem.0")); //$NON-NLS-1$
        this.wholeDayItemMenu.add(editAction);
        this.wholeDayItemMenu.add(this.contextSubMenu.getNewContextMenu(this.wholeDayItemMenu, this));   
        //a group marker for the participants submenu
        this.showContactMenuGroup = new GroupMarker("contacts");
        this.wholeDayItemMenu.add(this.showContactMenuGroup);
        this.wholeDayItemMenu.addMenuListener(new IMenuListener(){
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// Hide the previous opening's submenu first, so an action that now has no
				// participants shows no stale list.
				if (showContactMenu != null) {
					showContactMenu.setVisible(false);
				}

	    		DO_Action action = dayEventItem.getActionGuiMapper().getAction();
	    		List<DO_Contact> contacts = action.getParticipants();
	    		// An empty participants list leaves no participants submenu visible; a non-empty
	    		// list gets a fresh submenu built from the current participants.
	    		if (!contacts.isEmpty()) {
					showContactMenu = new ShowContactMenuManager(Messages.getString("ContextMenu_CalItem.2"), contacts); //$NON-NLS-1$
					wholeDayItemMenu.replaceItem(showContactMenuGroup.getGroupName(), showContactMenu);
	
					wholeDayItemMenu.replaceItem(showContactMenuGroup.getGroupName(), showContactMenu);
					showContactMenu.setVisible(true);
				}
				
			}
        	
        });

        this.wholeDayItemMenu.add(new Separator());
        
        // Deletes the item's current action through the action handler; a database failure is only
        // printed to standard error.
        final Action deleteAction = new Action() {
            public void run() {
        		DO_Action action = dayEventItem.getActionGuiMapper().getAction();
            	try {
                    DH_Action_Handler.getInstance().delete(action, null);
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
            }
        };
        deleteAction.setText(Messages.getString("ContextMenu_WholeDayItem.0")); //$NON-NLS-1$
        this.wholeDayItemMenu.add(deleteAction);
    }        

    @Override
	protected void finalize() throws Throwable {
    	// Guarded because the no-argument constructor leaves the menu null.
    	if(this.wholeDayItemMenu != null) {
    		this.wholeDayItemMenu.removeAll();
    		this.wholeDayItemMenu.dispose();
    		this.wholeDayItemMenu = null;
    	}
    	this.dayEventItem = null;
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.cal.timeslots.IContextSubMenu#getContextMenu()
	 */
	public MenuManager getContextMenu() {
		return this.wholeDayItemMenu;
	}

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.cal.timeslots.IContextSubMenu#getNewSelectionAdapter(int,
     *      com.miberex.daisho.core.business.obj.DO_Context)
     */
	public SelectionAdapter getNewSelectionAdapter(int index, DO_Context context) {
        // Creates one listener per context entry, bound to the context that entry stands for.
        return new ContextItemListener(this.dayEventItem, context);
    }

    /**
     * This class implements the action that a menu event should carry out when
     * a context is selected. It is defined as an inner class and accesses
     * the objects created in the outer class.
     */
    class ContextItemListener extends SelectionAdapter {
    	private DO_Context context;
    	private ActionToGUIMapper actionToGuiMapper;
		public ContextItemListener(CompDayEventItem dayEventItem,
				DO_Context context) {
			super();
			this.context = context;
		}

        /*
         * (non-Javadoc)
         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            super.widgetSelected(e);
    		// Fetched at selection time rather than in the constructor, so the mapper reflects the
    		// item as it is when the user clicks.
    		this.actionToGuiMapper = dayEventItem.getActionGuiMapper();
            // only change the context if it differs from the current one
            PrimaryKey key = this.actionToGuiMapper.getContextKey();
			// A null key means the action has no context yet, so the chosen one is set straight
			// away; comparing first would call equals on null.
			if(key == null) {
	            actionToGuiMapper.setContext(this.context, null);
			} else {
				if(!key.equals(context.getPrimaryKey())) {
			    	actionToGuiMapper.setContext(this.context, null);
				}
			}
    	}
    	
    }

}

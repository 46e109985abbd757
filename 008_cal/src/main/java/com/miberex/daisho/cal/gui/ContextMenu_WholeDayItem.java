/*
 * Builds the right-click menu for a whole-day calendar entry: an edit entry, a context submenu, a
 * contacts submenu rebuilt each time the menu opens, and a delete entry. The menu is built once in
 * the constructor, but the contacts listener and the delete action look up the entry's action
 * through its ActionToGUIMapper only when they run. Picking a context in the submenu goes through
 * getNewSelectionAdapter, whose listener changes the action's context only when the key differs.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.actions.Cal_OpenAction;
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

/**
 * Implements IContextSubMenu so the ContextSubMenu can obtain a selection adapter for each context
 * it lists.
 */
public class ContextMenu_WholeDayItem implements IContextSubMenu {

    private MenuManager wholeDayItemMenu;

    private CompDayEventItem dayEventItem;

    private final ContextSubMenu contextSubMenu = new ContextSubMenu();
    private GroupMarker showContactMenuGroup;

    private MenuManager showContactMenu = null;

    /**
     * Leaves the menu, the item and the contacts marker null, so getContextMenu returns null for
     * an instance made this way.
     */
    public ContextMenu_WholeDayItem() {
    }

    public ContextMenu_WholeDayItem(CompDayEventItem parent) {
        super();
        // Registers with the ContextSubMenu, which also receives this instance when the submenu is
        // built below.
        contextSubMenu.addContextSubMenuListener(this);
        dayEventItem = parent;
        wholeDayItemMenu = new MenuManager();

        /* EDIT */
        Action editAction = new Action() {
            private Cal_OpenAction action = new Cal_OpenAction();

            @Override
            public void run() {
                // The open action is run with a null argument; this entry is not passed to it.
                action.run(null);
            }
        };
        // The label reuses the message key of the calendar-item menu.
        editAction.setText(Messages.getString("ContextMenu_CalItem.0")); //$NON-NLS-1$
        wholeDayItemMenu.add(editAction);

        /* ADVANCE PHASE */
        wholeDayItemMenu.add(contextSubMenu.getNewContextMenu(wholeDayItemMenu, this));

        /* CONTACT */
        /*
         * Special MenuManager, which changes the group ID, depending on the
         * Contacts of the action being rightclicked.
         */
        showContactMenuGroup = new GroupMarker("contacts"); //$NON-NLS-1$
        // Placeholder named "contacts"; the listener below puts the contacts submenu in under this
        // group name.
        wholeDayItemMenu.add(showContactMenuGroup);

        wholeDayItemMenu.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // Hides the submenu from the previous opening, so an entry with no participants
                // shows no stale contacts.
                if (showContactMenu != null) {
                    showContactMenu.setVisible(false);
                }
                DO_Action action = dayEventItem.getActionGuiMapper().getAction();
                List<DO_Contact> contacts = action.getParticipants();
                // With no participants nothing is replaced, and any earlier submenu stays hidden.
                if (!contacts.isEmpty()) {
                    showContactMenu = new ShowContactMenuManager(
                            Messages.getString("ContextMenu_CalItem.2"), contacts); //$NON-NLS-1$
                    wholeDayItemMenu.replaceItem(showContactMenuGroup.getGroupName(),
                            showContactMenu);
                    wholeDayItemMenu.replaceItem(showContactMenuGroup.getGroupName(),
                            showContactMenu);
                    showContactMenu.setVisible(true);
                }
            }
        });

        wholeDayItemMenu.add(new Separator());

        /* DELETE */
        Action deleteAction = new Action() {
            @Override
            public void run() {
                // The action is deleted through the handler. A DaishoDB_Exception is only printed,
                // so the user gets no message.
                DO_Action action = dayEventItem.getActionGuiMapper().getAction();
                try {
                    DH_Action_Handler.getInstance().delete(action, null);
                } catch (DaishoDB_Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A literal label, not looked up through Messages like the others.
        deleteAction.setText("Delete"); //$NON-NLS-1$
        wholeDayItemMenu.add(deleteAction);
    }

    /**
     * @see java.lang.Object#finalize() Finalize this object. Dispose the
     *      menu.
     */
    @Override
    protected void finalize() throws Throwable {
        // The null check covers instances made with the no-argument constructor.
        if (wholeDayItemMenu != null) {
            wholeDayItemMenu.removeAll();
            wholeDayItemMenu.dispose();
            wholeDayItemMenu = null;
        }
        dayEventItem = null;
        super.finalize();
    }

    /**
     * Return the context menu, to add it to the parent {@link
     * ActionToGUIMapper}.
     * 
     * @return {@link MenuManager} of this instance.
     */
    @Override
    public MenuManager getContextMenu() {
        return wholeDayItemMenu;
    }

    /**
     * @see com.miberex.daisho.cal.timeslots.IContextSubMenu#getNewSelectionAdapter(int,
     *      DO_Context)
     */
    @Override
    public SelectionAdapter getNewSelectionAdapter(final int index,
            final DO_Context context) {
        // Each context entry gets its own listener bound to that context.
        return new ContextItemListener(dayEventItem, context);
    }

    /**
     * Inner class used for creating <code>SelectionAdapter</code>s.
     */
    class ContextItemListener extends SelectionAdapter {

        private DO_Context context;
        private ActionToGUIMapper actionToGuiMapper;

        /**
         * Constructor.
         * 
         * @param dayEventItem day event item, of which to construct a context menu.
         * @param context DO_Context, to which this menu entry is linked.
         */
        public ContextItemListener(CompDayEventItem dayEventItem,
                final DO_Context context) {
            // The item passed in is not stored. widgetSelected reads the enclosing dayEventItem
            // instead.
            this.context = context;
        }

        /**
         * Event, when this context menu entry is selected - switch the context
         * of the action first.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            super.widgetSelected(e);
            // Fetched at selection time, so the listener uses the mapper the entry holds then.
            actionToGuiMapper = dayEventItem.getActionGuiMapper();
            PrimaryKey key = actionToGuiMapper.getContextKey();
            // Sets the context when the action has none or a different key. For example, current
            // key K1 with a chosen context of K1 does nothing, while K2 switches the context.
            if (key == null) {
                actionToGuiMapper.setContext(context);
            } else {
                if (!key.equals(context.getPrimaryKey())) {
                    actionToGuiMapper.setContext(context);
                }
            }
        }
    }

}

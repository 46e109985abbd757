package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.actions.Cal_Clipboard_Action_Cut_Copy;
import com.miberex.daisho.cal.actions.Cal_OpenAction;
import com.miberex.daisho.cal.table.MarkAsDoneAction;
import com.miberex.daisho.cal.table.ShowContactMenuManager;
import com.miberex.daisho.cal.timeslots.ContextSubMenu;
import com.miberex.daisho.cal.timeslots.IContextSubMenu;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.ical.ExportCalendar;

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
 * ContextMenu_CalItem - Creates the context menu entry.
 */
public class ContextMenu_CalItem implements IContextSubMenu {

	/**
	 * Registers this instance as the listener of the sub menu in the constructor; finalize removes
	 * it again, so both calls must stay paired.
	 */
	private final ContextSubMenu contextSubMenu = new ContextSubMenu();

	private MenuManager calItemMenu;

	private CompCalendarItem calItem;
	private final GroupMarker showContactMenuGroup;
	private MenuManager showContactMenu = null;

	/**
	 * Constructor, which accepts its parent calendar item and constructs a
	 * context menu.
	 * @param parent CalendarItem of which to create a context menu.
	 */
	public ContextMenu_CalItem(final CompCalendarItem parent) {
		super();
		contextSubMenu.addContextSubMenuListener(this);
		calItem = parent;
		calItemMenu = new MenuManager();

		/* EDIT */
		Action editAction = new Action() {
			private Cal_OpenAction action = new Cal_OpenAction();

			@Override
			public void run() {
				// The open action is run with a null argument, so it works from whatever item it
				// resolves itself, not from calItem.
				action.run(null);
			}
		};
		editAction.setText(Messages.getString("ContextMenu_CalItem.0")); //$NON-NLS-1$
		calItemMenu.add(editAction);

		/* ADVANCE PHASE */
		calItemMenu.add(contextSubMenu.getNewContextMenu(calItemMenu, this));

		/* MARK AS DONE */
		MarkAsDoneAction markAsDone = new MarkAsDoneAction(calItem);
		calItemMenu.add(markAsDone);

		/* CONTACT */
		/*
		 * Special MenuManager, which changes the group ID, depending on the
		 * Contacts of the action being rightclicked.
		 */
		showContactMenuGroup = new GroupMarker("contacts"); //$NON-NLS-1$
		calItemMenu.add(showContactMenuGroup);

		// Runs each time the menu opens, so the contact submenu always reflects the current
		// participants of the action rather than those at construction time.
		calItemMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// Hides the previous contact submenu first; if the action now has no participants,
				// no stale contact entries stay visible.
				if (showContactMenu != null) {
					showContactMenu.setVisible(false);
				}
				DO_Action action = calItem.getActionGuiMapper().getAction();
				List<DO_Contact> contacts = action.getParticipants();
				// With an empty participant list nothing is replaced, and the contact slot keeps
				// the marker or the hidden previous submenu.
				if (!contacts.isEmpty()) {
					showContactMenu = new ShowContactMenuManager(
							Messages.getString("ContextMenu_CalItem.2"), contacts); //$NON-NLS-1$
					// replaceItem finds the entry by the id "contacts"; the replacing manager is
					// expected to carry that same id so later opens can find and replace it again.
					calItemMenu.replaceItem(showContactMenuGroup.getGroupName(),
							showContactMenu);
					calItemMenu.replaceItem(showContactMenuGroup.getGroupName(),
							showContactMenu);
					showContactMenu.setVisible(true);
				}
			}
		});

		calItemMenu.add(new Separator());

		/* CUT/COPY */
		Cal_Clipboard_Action_Cut_Copy cut = new Cal_Clipboard_Action_Cut_Copy(
				calItem, true);
		calItemMenu.add(cut);
		Cal_Clipboard_Action_Cut_Copy copy = new Cal_Clipboard_Action_Cut_Copy(
				calItem, false);
		calItemMenu.add(copy);

		calItemMenu.add(new Separator());

		Action exportToFileAction = new Action() {
			@Override
			public void run() {
				DO_Action action = calItem.getActionGuiMapper().getAction();
				// Exports only the action of this item; the meaning of the numeric and boolean
				// arguments is defined by ExportCalendar.
				new ExportCalendar(action, 1, false, false);
			}
		};
		exportToFileAction.setText("Export to File");
		calItemMenu.add(exportToFileAction);

		calItemMenu.add(new Separator());

		/* DELETE */
		Action deleteAction = new Action() {
			@Override
			public void run() {
				calItem.delete();
			}
		};
		deleteAction.setText(Messages.getString("ContextMenu_CalItem.1")); //$NON-NLS-1$
		calItemMenu.add(deleteAction);
	}

	/**
	 * @see java.lang.Object#finalize() Finalize this object. Remove all
	 *      listeners.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Unregisters from the sub menu before disposing, so the sub menu holds no listener whose
		// menu is already gone.
		contextSubMenu.removeContextSubMenuListener(this);
		// The null check keeps a repeated finalize from disposing the menu twice.
		if (calItemMenu != null) {
			calItemMenu.removeAll();
			calItemMenu.dispose();
			calItemMenu = null;
		}
		calItem = null;
		super.finalize();
	}

	/**
	 * @see com.miberex.daisho.cal.timeslots.IContextSubMenu#getNewSelectionAdapter(int,
	 *      DO_Context)
	 */
	@Override
	public SelectionAdapter getNewSelectionAdapter(final int index,
			final DO_Context context) {
		// The index is ignored; each entry is told apart only by its context.
		return new ContextItemListener(calItem, context);
	}

	/**
	 * Inner class used for creating <code>SelectionAdapter</code>s.
	 */
	class ContextItemListener extends SelectionAdapter {

		private DO_Context context;
		private ActionToGUIMapper actionToGuiMapper;

		/**
		 * Constructor.
		 * @param calItem CalendarItem, of which to construct a context menu.
		 * @param context DO_Context, to which this menu entry is linked.
		 */
		public ContextItemListener(final CompCalendarItem calItem,
				final DO_Context context) {
			actionToGuiMapper = calItem.getActionGuiMapper();
			this.context = context;
		}

		/**
		 * Event, when this context menu entry is selected - switch the context
		 * of the action first.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			// The context is set only when it differs, so choosing the context already held causes
			// no redundant update; a null key always leads to setContext.
			if (actionToGuiMapper.getContextKey() == null
					|| !actionToGuiMapper.getContextKey().equals(
							context.getPrimaryKey())) {
				actionToGuiMapper.setContext(context);
			}
		}
	}

	/**
	 * Return the context menu, to add it to the parent {@link
	 * ActionToGUIMapper}.
	 * @return {@link MenuManager} of this instance.
	 */
	public MenuManager getContextMenu() {
		return calItemMenu;
	}
}

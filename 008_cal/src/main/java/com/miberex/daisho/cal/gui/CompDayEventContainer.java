package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.gui.menu.ContextMenu_CompGridEntry;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * This class represents a container of day events of a specific day. All day
 * events are shown in this container.
 * 
 */
public class CompDayEventContainer extends Composite {
	/**
	 * List of all relevant day events.
	 */
	private List<DO_Action> dayEventList = new ArrayList<DO_Action>();

	/** Contains all birthdays */
	private List<DO_Contact> birthdayContactList = new ArrayList<>();

	/**
	 * List of all created compDayEvents.
	 */
	private List<Composite> compDayEventList = new ArrayList<Composite>();
	/**
	 * The context menu for this grid entry.
	 */
	private ContextMenu_CompGridEntry menuContext;
	private GuiElementBroker guiElementBroker;
	/**
	 * The corresponding day of this container.
	 */
	private GregorianCalendar day;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 * @param actday
	 */
	public CompDayEventContainer(Composite parent, int style, GregorianCalendar actday) {
		super(parent, style);

		// The day is floored to midnight so that the birthday checks and the click times refer to
		// the whole day.
		this.day = DT_Utils.floorToWholeDay(actday);
		guiElementBroker = GuiElementBroker.getInstance();

		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 3;
		gridLayout.marginRight = 3;
		gridLayout.marginLeft = 3;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.makeColumnsEqualWidth = true;
		setLayout(gridLayout);

		// set context menu for this container
		menuContext = new ContextMenu_CompGridEntry(this);
		Menu menu = menuContext.getContextMenu().createContextMenu(this);
		setMenu(menu);
		
		this.addMouseListener(new MouseAdapter() {
			/** We deselect any time range */
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Clicking an all-day cell clears any selected time range and sets the last click
				// time to this day.
				CompWeek compWeek = guiElementBroker.getActiveCompWeek();
				compWeek.clearSelectedTimeRange();
				compWeek.setLastClickTime(day);
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				CompWeek compWeek = guiElementBroker.getActiveCompWeek();
				compWeek.clearSelectedTimeRange();
				compWeek.setLastClickTime(day);
			}
		});
		
		
	}

	/**
	 * Adds an action to this day. The action is only added if it is a day event.
	 * Otherwise the action won't be added.
	 * 
	 * @param action
	 *            the action
	 * @return true if success, otherwise false
	 */
	public boolean addDayEvent(DO_Action action) {
		boolean ret = false;
		if (action != null) {
			if (action.isDayEvent()) {
				// Adding the same action twice is a no-op that still returns true, so callers can
				// add again without checking first.
				if (!dayEventList.contains(action)) {
					dayEventList.add(action);
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Removes an action from this day. The action is only removed if it is a day
	 * event. Otherwise the action won't be removed.
	 * 
	 * @param action
	 *            the action
	 * @return true if success, otherwise false
	 */
	public boolean removeDayEvent(DO_Action action) {
		boolean ret = false;
		if (action != null) {
			if (action.isDayEvent()) {
				// An action that is not in the list still returns true if it is a day event.
				if (dayEventList.contains(action)) {
					dayEventList.remove(action);
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Empties the day. Removes all actions from the list of events of this day.
	 */
	public void clearDayEvents() {
		dayEventList.clear();
	}
	
	/** Remove all birthday entries from this day */
	public void clearBirthdays() {
		birthdayContactList.clear();
	}

	/**
	 * Shows the actions of the corresponding day.
	 */
	@Override
	public void redraw() {
		// first remove all compDayEvents already created
		for (Composite item : compDayEventList) {
			// Every child item is disposed and built again on each redraw, so the child list only
			// holds the widgets made in the last pass.
			item.dispose();
		}
		compDayEventList.clear();

		// next add new CompDayEventItem for each action in dayEventlist
		/* Birthday first */
		if (!birthdayContactList.isEmpty()) {
			CompBirthdayItem compBirthdaytItem = new CompBirthdayItem(this, day, SWT.NONE);
			compBirthdaytItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			compBirthdaytItem.setBirthdayList(birthdayContactList);
			compBirthdaytItem.layout(true);
			compDayEventList.add(compBirthdaytItem);
		}
		/* Other day events */
		for (DO_Action action : dayEventList) {
			CompDayEventItem compDayEventItem = new CompDayEventItem(this, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			compDayEventItem.setLayoutData(gd);
			ActionToGUIMapper actionToGUIMapper = new ActionToGUIMapper(action);
			compDayEventItem.setActionToGUIMapper(actionToGUIMapper);

			// Each day event item is given a height of 12.
			compDayEventItem.setSize(SWT.DEFAULT, 12);
			compDayEventList.add(compDayEventItem);
		}

		this.layout(true);
	}

	/**
	 * Removes all entries from this container.
	 */
	public void clearAll() {
		dayEventList.clear();
		birthdayContactList.clear();
		for (Composite item : compDayEventList) {
			item.dispose();
		}
		compDayEventList.clear();
		layout(true);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {}
	
	
	/**
	 * Adds birthday to the container.
	 * 
	 * <p/> It is assumed that the birthday is added if it is birthday at the given
	 * day. Returns true on successful insertion, false otherwise.
	 * 
	 * @param contactItem
	 * @return true if the contact has its birthday on this day and is shown, false otherwise
	 */
	public boolean addBirthday(DO_Contact contactItem) {
		boolean ret = false;
		if (contactItem != null) {
			// A contact is only added when its birthday falls on this day and it is marked to show
			// in the calendar.
			if (contactItem.isBirthday(day) && contactItem.getShowBirthDateInCal()) {
				// Duplicates are found by primary key, not object identity, so a reloaded copy of
				// the same contact is not added twice.
				if (!contactInList(contactItem)) {
					birthdayContactList.add(contactItem);
				}
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Checks, whether contact is already in list.
	 * 
	 * @param contactItem
	 * @return true if contact is already in list of birthdays, false otherwise
	 */
	private boolean contactInList(DO_Contact contactItem) {
		for (DO_Contact contact : birthdayContactList) {
			if (contact.getPrimaryKey().equals(contactItem.getPrimaryKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes a birthday from the container.
	 * 
	 * @param contactItem
	 * @return false if contactItem is null, true otherwise
	 */
	public boolean removeBirthday(DO_Contact contactItem) {
		if (contactItem != null) {
			if (contactInList(contactItem)) {
				// The list remove uses equals, so if the stored instance is a different object
				// with the same key, it may stay in the list.
				birthdayContactList.remove(contactItem);
			}
			return true;
		}
		return false;
	}

	/**
	 * Updates a birthday. Removes and adds contact, if necessary.
	 * 
	 * @param contactItem
	 * @return false if nothing had to be changed or the contact has no birthday on this day
	 */
	public boolean updateBirthday(DO_Contact contactItem) {
		if (contactItem != null) {
			if (contactItem.isBirthday(day)) {
				boolean inList = contactInList(contactItem);
				/** If contact is in the list and shall appear there */
				if (inList && contactItem.getShowBirthDateInCal()) {
					/** everything has been done */
					return false;
				}
				/** If contact is not in the list and has to appear there */
				if (!inList && contactItem.getShowBirthDateInCal()) {
					return addBirthday(contactItem);
				}
				/** If contact is in the list and shall not appear there */
				if (inList && !contactItem.getShowBirthDateInCal()) {
					return removeBirthday(contactItem);
				}
				// This is reached only when the contact is not listed and should not be shown, and
				// it still returns true.
				return true;
			}
		}
		// A null contact, or one whose birthday is not this day, returns false and stays in the
		// list if it is already there.
		return false;
	}
}

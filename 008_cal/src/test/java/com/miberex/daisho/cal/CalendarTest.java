/*
 * UI tests that run on the live workbench the class rule provides, opening the calendar, planning
 * and goal perspectives and driving the week grid, dialogs and delete paths. A handler for a
 * dialog is always registered with UiTestUtil.onNextDialog before the call that opens that dialog,
 * because the dialog blocks until the handler presses a button. Grid input is sent as synthetic
 * SWT events on the day columns, timeslot strips and items, followed by UiTestUtil.flush so the
 * resulting UI work has run before anything is checked. Objects a test stores are deleted before
 * its final assertion, so a failing check does not leave them behind.
 */
package com.miberex.daisho.cal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.cal.actions.Cal_NewMeet_Action;
import com.miberex.daisho.cal.goals.GoalHistoryView;
import com.miberex.daisho.cal.goals.GoalList_View;
import com.miberex.daisho.cal.goals.table.GoalActionListView;
import com.miberex.daisho.cal.gui.CalendarView;
import com.miberex.daisho.cal.gui.CompDayColumn;
import com.miberex.daisho.cal.gui.CompGridEntry;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.ContactHistoryView;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.cal.gui.adapter.DT_MouseTracker;
import com.miberex.daisho.cal.gui.dialog.DialogActionContactProperties;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalendarAccessControl;
import com.miberex.daisho.cal.gui.dialog.Dialog_SingleOrRepeatEdit;
import com.miberex.daisho.cal.planning.Plan_View;
import com.miberex.daisho.cal.table.ActionDelete;
import com.miberex.daisho.cal.table.CalendarListView;
import com.miberex.daisho.cal.timeslots.TSInteractionItem;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.business.obj.DO_TimeslotType;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.Timespan;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.action.ActionToGenericTodoLabelProvider;
import com.miberex.daisho.gui.tables.impl.action.E_ActionColumn;
import com.miberex.daisho.gui.tables.impl.action.E_ActionColumnList;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.widgets.DW_EntryDateTime;
import com.miberex.daisho.gui_core.widgets.DW_EntryTime;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class CalendarTest {

	/**
	 * Shared by every test in the class; each test opens the perspective and views it needs on the
	 * workbench this rule provides.
	 */
	@ClassRule
	public static final ExternalResource workbench = UiTestUtil.keepsWorkbench();

	/**
	 * Switches the first workbench window to the perspective's standard id, then flushes pending
	 * UI events so its views exist before the caller looks them up.
	 */
	private static IWorkbenchPage open(E_Perspective perspective) throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.showPerspective(perspective.getStandardId(), workbench.getWorkbenchWindows()[0]);
		UiTestUtil.flush();
		return page;
	}

	/**
	 * The assertion message names the view and the part found under its id, which is null when the
	 * view could not be shown.
	 */
	private static void assertView(IWorkbenchPage page, E_View view, Class<?> type) throws Exception {
		page.showView(view.getViewId());
		UiTestUtil.flush();
		assertTrue(view + ": " + page.findView(view.getViewId()), type.isInstance(page.findView(view.getViewId())));
	}

	/**
	 * Linear scan of all actions for an exact description match; the first match is returned, or
	 * null when none has that description.
	 */
	private static DO_Action find(String desc) {
		for (DO_Action action : DH_Action_Handler.getInstance().getAllAction())
			if (desc.equals(action.getDesc()))
				return action;
		return null;
	}

	@Test
	public void calendarPerspectiveShowsWeekAndActionList() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		assertView(page, E_View.CAL_WEEK_VIEW, CalendarView.class);
		assertView(page, E_View.CAL_ACTION_LIST, CalendarListView.class);
		CalendarView view = (CalendarView) page.findView(E_View.CAL_WEEK_VIEW.getViewId());
		assertNotNull(view.getCompWeekMonth().getCompWeek());
		assertNotNull(view.getAct_Delete());
	}

	/**
	 * Passes only if finalizing one label provider leaves the image returned by another provider
	 * over the same columns undisposed.
	 */
	@Test
	public void actionListIconsStayWhenAnotherListsLabelsAreCollected() throws Exception {
		ColumnProvider<E_ActionColumn, E_ActionColumnList> columns = new ColumnProvider<E_ActionColumn, E_ActionColumnList>(E_ActionColumnList.DESCRIPTION);
		DO_Action task = new DO_Action();
		task.setEntryType(E_Action_Entry_Type.TODO, false);
		ActionToGenericTodoLabelProvider list = new ActionToGenericTodoLabelProvider(columns);
		// what the garbage collector calls on the labels of a table that is gone
		Method finalize = ActionToGenericTodoLabelProvider.class.getDeclaredMethod("finalize");
		finalize.setAccessible(true);
		finalize.invoke(new ActionToGenericTodoLabelProvider(columns));
		// the description column (the second) shows the entry type's icon
		assertFalse(list.getColumnImage(new ActionToGenericTodo(task), 1).isDisposed());
	}

	@Test
	public void planningAndGoalPerspectivesOpenTheirViews() throws Exception {
		assertView(open(E_Perspective.PLANNING), E_View.PLANNING_VIEW, Plan_View.class);
		IWorkbenchPage page = open(E_Perspective.GOALS);
		assertView(page, E_View.GOAL_TREE, GoalList_View.class);
		assertView(page, E_View.GOAL_ACTIONS, GoalActionListView.class);
		assertView(page, E_View.GOAL_HISTORY, GoalHistoryView.class);
		assertView(page, E_View.CONTACT_HISTORY, ContactHistoryView.class);
	}

	@Test
	public void meetingIsCreatedInTheDialogAndDeleted() throws Exception {
		open(E_Perspective.CALENDAR);
		// Registered before the action runs: the handler types the description into the first text
		// entry of the edit dialog and presses OK, and seen[0] records that the dialog was
		// handled.
		boolean[] seen = UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.find(shell, DW_EntryText.class).get(0).getTextArea().setText("Budget review");
				UiTestUtil.press(shell, "OK");
			}
		});
		new Cal_NewMeet_Action().run();
		UiTestUtil.flush();
		assertTrue(seen[0]);
		DO_Action action = find("Budget review");
		assertNotNull(action);

		// The delete asks for confirmation, so the Yes handler must be in place before
		// deleteActionFromTableViewer is called.
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.press(shell, IDialogConstants.YES_LABEL);
			}
		});
		ActionDelete.deleteActionFromTableViewer(new StructuredSelection(new ActionToGenericTodo(action)), UiTestUtil.windowShell());
		UiTestUtil.flush();
		// Null here means the meeting stored through the dialog was removed by the confirmed
		// delete.
		assertNull(find("Budget review"));
	}

	@Test
	public void cancellingOccurrenceOrSeriesDeletesNothing() throws Exception {
		// The choice dialog appears only after the confirmation's Yes, so its Cancel handler is
		// registered from inside the confirmation's handler, just before Yes is pressed.
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.onNextDialog(Dialog_SingleOrRepeatEdit.class, new UiTestUtil.ShellAction() {
					public void run(Shell shell) {
						UiTestUtil.press(shell, IDialogConstants.CANCEL_LABEL);
					}
				});
				UiTestUtil.press(shell, IDialogConstants.YES_LABEL);
			}
		});
		// an occurrence of a series: the cancelled choice ends the delete quietly
		GregorianCalendar now = new GregorianCalendar();
		ActionDelete.deleteAction(new ActionToGenericTodo(now, now, new DO_Action()), UiTestUtil.windowShell());
		UiTestUtil.flush();
	}

	@Test
	public void calendarAccessDialogShowsTheContactsAccess() throws Exception {
		DO_Contact contact = new DO_Contact();
		contact.setLastName("Vale");
		// Stored so the dialog has a contact with a key to load; it is deleted again before the
		// assertion.
		DH_Contact_Handler.getInstance().store(contact, null);
		Dialog_CalendarAccessControl dialog = new Dialog_CalendarAccessControl(UiTestUtil.windowShell(), contact);
		// With blocking off, open returns at once and the test can inspect the dialog's shell
		// while it is still showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// the contact allows no day yet, so no day's times can be edited
		boolean editable = false;
		for (DW_EntryTime time : UiTestUtil.find(dialog.getShell(), DW_EntryTime.class))
			editable |= time.isEnabled();
		UiTestUtil.press(dialog.getShell(), IDialogConstants.CANCEL_LABEL);
		DH_Contact_Handler.getInstance().delete(contact, null);
		UiTestUtil.flush();
		assertFalse(editable);
	}

	@Test
	public void doubleClickOnTheTimeslotStripLeavesOneItem() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		CompWeek week = ((CalendarView) page.showView(E_View.CAL_WEEK_VIEW.getViewId())).getCompWeekMonth().getCompWeek();
		// As in the click test below, columns from index getDays() on are the timed part's days,
		// so this is its second day; the strip is the first child of that day's timeslot
		// composite.
		Control strip = UiTestUtil.find(week, CompDayColumn.class).get(week.getDays() + 1).getCompTimeslot().getChildren()[0];
		// Snapshot of the stored timeslots, so the slots created by the clicks can be found as the
		// difference and deleted afterwards.
		List<DO_DaishoObject> before = DH_TimeslotHandler.getInstance().getAll(DO_TimeslotType.getInstance());
		// a double click as SWT reports it: down, up, down, double click, up
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseDown, SWT.MouseDoubleClick, SWT.MouseUp }) {
			Event event = new Event();
			event.button = 1;
			// Each event hits the centre of the strip, so all five land on the same spot.
			event.x = strip.getSize().x / 2;
			event.y = strip.getSize().y / 2;
			strip.notifyListeners(type, event);
		}
		UiTestUtil.flush();
		// the whole-day timeslot's item only, none left from the press before the double click
		int items = UiTestUtil.find(strip, TSInteractionItem.class).size();
		List<DO_DaishoObject> added = DH_TimeslotHandler.getInstance().getAll(DO_TimeslotType.getInstance());
		// What remains in added are only the timeslots the double click stored.
		added.removeAll(before);
		for (DO_DaishoObject slot : added)
			DH_TimeslotHandler.getInstance().delete(slot, null);
		UiTestUtil.flush();
		// Checked after cleanup, so created timeslots are deleted even when the count is wrong.
		assertEquals(1, items);
	}

	/** A stored timeslot on the first day the week grid shows, from hour to hour. */
	private static DO_Timeslot slot(CompWeek week, int from, int to) throws Exception {
		// Floors the grid's start date to midnight and sets the hour; slot(week, 9, 12) gives
		// 09:00 to 12:00 on that day, and the end is a clone so it keeps the same day.
		GregorianCalendar start = DT_Utils.floorToWholeDay(week.getStart_date());
		start.set(Calendar.HOUR_OF_DAY, from);
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.set(Calendar.HOUR_OF_DAY, to);
		DO_Timeslot slot = DO_TimeslotType.getInstance().createNewObj();
		slot.setContext(SelectionService.getInstance().getSelectedContext());
		slot.setSpan(new Timespan(start, end));
		// Stored at once, so the strip shows the slot after the next flush.
		DH_TimeslotHandler.getInstance().store((DO_DaishoObject) slot, null);
		return slot;
	}

	/** The strip's item that shows the timeslot, or null. */
	private static TSInteractionItem shown(Control strip, DO_Timeslot slot) {
		// Disposed items are skipped and slots are matched by primary key, so an item holding
		// another instance of the same stored slot still counts.
		for (TSInteractionItem item : UiTestUtil.find(strip, TSInteractionItem.class))
			if (!item.isDisposed() && ((DO_DaishoObject) item.getTs()).getPrimaryKey().equals(slot.getPrimaryKey()))
				return item;
		return null;
	}

	private static String times(Timespan span) {
		// Date.toString of both ends, so a failing array comparison prints readable times.
		return span.getStart().getTime() + " - " + span.getEnd().getTime();
	}

	@Test
	public void aTimeslotThatFailsToStoreIsShownAsStoredAndTheUserIsTold() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		CompWeek week = ((CalendarView) page.showView(E_View.CAL_WEEK_VIEW.getViewId())).getCompWeekMonth().getCompWeek();
		// Index getDays() is the timed part's first day, the day slot() places both timeslots on.
		Control strip = UiTestUtil.find(week, CompDayColumn.class).get(week.getDays()).getCompTimeslot().getChildren()[0];
		DO_Timeslot above = slot(week, 9, 12);
		DO_Timeslot dragged = slot(week, 12, 14);
		// the context of the lower slot is deleted meanwhile, so the lower slot cannot be stored
		DO_Context gone = (DO_Context) DO_ContextType.getInstance().createNewObj();
		gone.setName("Deleted context");
		gone.setColor(gone.getColor());
		DH_ContextHandler.getInstance().store(gone, null);
		DH_ContextHandler.getInstance().delete(gone, null);
		UiTestUtil.flush();
		TSInteractionItem item = shown(strip, dragged);
		// Giving the dragged slot the deleted context makes its store fail.
		item.getTs().setContext(gone);
		// The handler acknowledges the error message; told[0] records that the user was shown one.
		boolean[] told = UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
			}
		});
		// the lower slot dragged up by an hour: the slot above is cut and stored, then the lower one fails
		int x = item.getSize().x / 2;
		for (int type : new int[] { SWT.MouseDown, SWT.MouseMove, SWT.MouseUp }) {
			Event event = new Event();
			// Button is 0 on the move and 1 on press and release; from the move on, stateMask
			// carries BUTTON1 to mark the button as held during the drag.
			event.button = type == SWT.MouseMove ? 0 : 1;
			event.stateMask = type == SWT.MouseDown ? 0 : SWT.BUTTON1;
			event.x = x;
			event.y = type == SWT.MouseDown ? item.getSize().y / 2 : 0;
			item.notifyListeners(type, event);
		}
		UiTestUtil.flush();
		// both slots shown as the database holds them
		String[] stored = new String[2], drawn = new String[2];
		DO_Timeslot[] slots = { above, dragged };
		for (int i = 0; i < 2; i++) {
			// Each slot is read back by key to get what the database holds, then deleted so
			// nothing is left behind.
			DO_Timeslot row = (DO_Timeslot) DH_TimeslotHandler.getInstance().getOne_forced(slots[i].getPrimaryKey());
			stored[i] = times(row.getSpan());
			// Null when no item on the strip shows the slot, which then fails the array
			// comparison.
			drawn[i] = shown(strip, slots[i]) == null ? null : times(shown(strip, slots[i]).getTs().getSpan());
			DH_TimeslotHandler.getInstance().delete(row, null);
		}
		UiTestUtil.flush();
		// Each slot's drawn times must equal its stored times, whether or not its store succeeded.
		assertArrayEquals(stored, drawn);
		assertTrue(told[0]);
	}

	@Test
	public void gridMenuStartsAtTheClickAfterAPreferenceChange() throws Exception {
		open(E_Perspective.CALENDAR);
		// a left click and a right click on one slot, as the grid's columns report them
		CompWeek week = GuiElementBroker.getInstance().getActiveCompWeek();
		// The left click: the same time is added to the selected range and recorded as the last
		// click.
		GregorianCalendar before = new GregorianCalendar(2026, GregorianCalendar.DECEMBER, 19, 12, 30);
		week.addSelectedTimeRange(before);
		week.setLastClickTime(before);
		CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
		int hour = prefs.getWorkStartTime();
		// Moves the work start to 7, or to 6 when it already is 7, so the preference surely
		// changes; the original hour is restored before asserting.
		prefs.setWorkStartTime(hour == 7 ? 6 : 7);
		UiTestUtil.flush();
		// after the change a right click on another slot, then the grid menu's New meeting
		GregorianCalendar clicked = new GregorianCalendar(2026, GregorianCalendar.DECEMBER, 17, 17, 0);
		// The right click on another slot updates only the last click time, not the selected
		// range.
		week.setLastClickTime(clicked);
		GregorianCalendar start = newMeetingStart();
		prefs.setWorkStartTime(hour);
		UiTestUtil.flush();
		// The new meeting must start at the right click, 17 December 17:00, not at the earlier
		// selection.
		assertEquals(clicked.getTime(), start.getTime());
		// a left click on one slot and a right click on another: the menu's entry starts at the right click
		week.addSelectedTimeRange(before);
		week.setLastClickTime(clicked);
		assertEquals(clicked.getTime(), newMeetingStart().getTime());
		// Clears the selection so the range does not carry over to later tests.
		week.clearSelectedTimeRange();
	}

	private static GregorianCalendar newMeetingStart() {
		// One-element array because the anonymous handler cannot assign a local; it stays null if
		// the dialog never opens.
		final GregorianCalendar[] start = new GregorianCalendar[1];
		UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				start[0] = UiTestUtil.find(shell, DW_EntryDateTime.class).get(0).getDateTime();
				// Cancel closes the dialog without storing a meeting.
				UiTestUtil.press(shell, IDialogConstants.CANCEL_LABEL);
			}
		});
		new Cal_NewMeet_Action().run();
		UiTestUtil.flush();
		return start[0];
	}

	@Test
	public void aClickAnywhereInADayColumnGivesThatDay() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		CompWeek week = ((CalendarView) page.showView(E_View.CAL_WEEK_VIEW.getViewId())).getCompWeekMonth().getCompWeek();
		// the timed part's columns, clicked at their left edge, middle and right edge, halfway down the part
		List<CompDayColumn> columns = UiTestUtil.find(week, CompDayColumn.class);
		for (int i = 0; i < week.getDays(); i++) {
			CompDayColumn column = columns.get(week.getDays() + i);
			// Column bounds are mapped to display coordinates, the space calcDTfromXY is given
			// here.
			Rectangle bounds = week.getDisplay().map(column.getParent(), null, column.getBounds());
			// Three parents up is the scrolled part; its bounds give the visible area, and clicks
			// are made halfway down it so they never hit a hidden region.
			Control part = column.getParent().getParent().getParent();
			Rectangle visible = week.getDisplay().map(part.getParent(), null, part.getBounds());
			GregorianCalendar day = (GregorianCalendar) week.getStart_date().clone();
			day.add(GregorianCalendar.DATE, i);
			// The left edge plus one, the middle and one pixel inside the right edge; every one
			// must give the column's day, which compare_date shows by returning 0.
			for (int x : new int[] { bounds.x + 1, bounds.x + bounds.width / 2, bounds.x + bounds.width - 2 })
				assertEquals(i + "/" + x, 0, DT_Utils.compare_date(day, week.calcDTfromXY(x, visible.y + visible.height / 2)));
			// and a click on the top line of each visible hour row gives that row's hour
			List<CompGridEntry> rows = UiTestUtil.find(column, CompGridEntry.class);
			for (int h = 0; h < rows.size(); h++) {
				Rectangle row = week.getDisplay().map(rows.get(h).getParent(), null, rows.get(h).getBounds());
				GregorianCalendar dt = DT_Utils.roundDT(week.calcDTfromXY(row.x + 1, row.y));
				// Only rows whose top line lies in the visible area are checked; row h must give
				// hour getStart_hour() + h with minute 0, e.g. start hour 7 and row 2 give "9:0".
				if (row.y >= visible.y && row.y < visible.y + visible.height)
					assertEquals(i + "/" + h, (week.getStart_hour() + h) + ":0", dt.get(GregorianCalendar.HOUR_OF_DAY) + ":" + dt.get(GregorianCalendar.MINUTE));
			}
		}
	}

	@Test
	public void theDragTimeShowsAgainAfterItWasClosed() throws Exception {
		open(E_Perspective.CALENDAR);
		DT_MouseTracker tracker = new DT_MouseTracker(GuiElementBroker.getInstance().getActiveCompWeek());
		tracker.displayAt(new GregorianCalendar(), new Point(100, 100));
		// After close, a second displayAt must show the tracker again, so its shell must not be
		// disposed.
		tracker.close();
		tracker.displayAt(new GregorianCalendar(), new Point(100, 100));
		assertFalse(tracker.getShell().isDisposed());
		tracker.close();
	}

	@Test
	public void attendeeSettingsKeepTheShownValuesOnOk() throws Exception {
		DO_ActionContacts_Relationship rel = DO_ActionContacts_RelationshipType.getInstance().createNewObj();
		rel.setPresence(1);
		rel.setInvitation(2);
		rel.setVia(1);
		// The texts shown for presence 1, invitation 2 and via 1, captured before the dialog
		// opens.
		String[] shown = { rel.getPresence(), rel.getInvitation(), rel.getVia() };
		UiTestUtil.onNextDialog(DialogActionContactProperties.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.press(shell, IDialogConstants.OK_LABEL);
			}
		});
		// open blocks until the handler presses OK; the three texts must then be unchanged.
		new DialogActionContactProperties(UiTestUtil.windowShell(), new Pair<DO_Relationship, DO_DaishoObject>(rel, new DO_Contact()), false, null).open();
		assertArrayEquals(shown, new String[] { rel.getPresence(), rel.getInvitation(), rel.getVia() });
	}
}

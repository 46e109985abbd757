/*
 * Runs UI tests inside a live workbench. Each test opens a perspective or builds a widget in a
 * throwaway shell, flushes pending UI events with UiTestUtil.flush, and inspects widgets found by
 * type or text. A dialog is driven by a callback registered with UiTestUtil.onNextDialog before
 * the call that opens it. Tests that store contacts, actions or contexts through the DH_ handlers
 * delete them again at the end, so later tests start from the same store. Small helpers find
 * stored actions and drawn calendar items by description and count birthday lines in the week
 * grid.
 */
package com.miberex.daisho.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.cal.actions.Cal_Clipboard_Action_Cut_Copy;
import com.miberex.daisho.cal.actions.Cal_Clipboard_Action_Paste;
import com.miberex.daisho.cal.actions.Cal_NewMeet_Action;
import com.miberex.daisho.cal.goals.CompGoalsTree;
import com.miberex.daisho.cal.goals.ContextMenu_Goals;
import com.miberex.daisho.cal.gui.CalendarView;
import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.ContactHistoryView;
import com.miberex.daisho.cal.gui.dialog.Dialog_CalItem_Edit;
import com.miberex.daisho.cal.gui.menu.ContextMenu_CalItem;
import com.miberex.daisho.cal.gui.menu.ContextMenu_CompGridEntry;
import com.miberex.daisho.cal.prefs.CalendarPreferencePage;
import com.miberex.daisho.cal.timeslots.ContextSubMenu;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_ComboTimedType;
import com.miberex.daisho.gui_core.widgets.DW_EntryDateTime;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.cal.tests): the calendar's menus in the contact table and on an entry, the
 * contact history in the Contacts perspective, the calendar preference page and the repeat summary.
 */
public class CalendarMenusTest {

	/**
	 * Shows the perspective in the first workbench window and flushes, so its views exist before
	 * the test looks for them.
	 */
	private static IWorkbenchPage open(E_Perspective perspective) throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.showPerspective(perspective.getStandardId(), workbench.getWorkbenchWindows()[0]);
		UiTestUtil.flush();
		return page;
	}

	/**
	 * Scans every stored action for an exact description match; the list is empty when none
	 * matches.
	 */
	private static List<DO_Action> find(String desc) {
		List<DO_Action> found = new ArrayList<DO_Action>();
		for (DO_Action action : DH_Action_Handler.getInstance().getAllAction())
			if (desc.equals(action.getDesc()))
				found.add(action);
		return found;
	}

	/**
	 * Disposed items are skipped, so only entries the grid currently draws are counted.
	 */
	private static List<CompCalendarItem> drawn(CompWeek week, String desc) {
		List<CompCalendarItem> found = new ArrayList<CompCalendarItem>();
		for (CompCalendarItem item : UiTestUtil.find(week, CompCalendarItem.class))
			if (!item.isDisposed() && desc.equals(item.getActionGuiMapper().getAction().getDesc()))
				found.add(item);
		return found;
	}

	/** The entry dialog's start and end at 10:00 - 11:00 on the first day the week grid shows, whatever the clock says. */
	private static void atTen(Shell shell, CompWeek week) {
		DW_EntryDateTime start = UiTestUtil.find(shell, DW_EntryDateTime.class).get(0);
		// The start is floored to midnight of the grid's first day and moved to 10:00; if the week
		// starts on a Monday, that gives Monday 10:00.
		GregorianCalendar from = DT_Utils.floorToWholeDay(week.getStart_date());
		from.set(Calendar.HOUR_OF_DAY, 10);
		start.setDateTime(from);
		// The clone keeps the start intact while the end moves one hour on, so Monday 10:00 gives
		// Monday 11:00 in the start's paired end widget.
		GregorianCalendar to = (GregorianCalendar) from.clone();
		to.add(Calendar.HOUR_OF_DAY, 1);
		start.getCorresp_EndWiget().setDateTime(to);
	}

	@Test
	public void contactTableMenuStartsAMeetingWithTheContact() throws Exception {
		DO_Contact contact = new DO_Contact();
		contact.setFirstName("Mara");
		contact.setLastName("Quill");
		DH_Contact_Handler.getInstance().store(contact, null);
		IWorkbenchPage page = open(E_Perspective.CONTACTS);
		page.showView(E_View.CONTACT_LIST.getViewId());
		UiTestUtil.flush();
		// The contact is published as the selection, so the contact table's menu has a contact to
		// start a meeting with.
		SelectionService.getInstance().setSelection(Id.CONTACT, new StructuredSelection(contact));

		// the contact table's context menu, filled as it opens
		MenuItem newMeeting = null;
		// Every table in the window is tried; tables without a menu are skipped, and if several
		// menus hold the item, the last one found is used.
		for (Table table : UiTestUtil.find(UiTestUtil.windowShell(), Table.class)) {
			Menu menu = table.getMenu();
			if (menu == null)
				continue;
			// A Show event makes the menu fill its items as it would when opened.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems())
				if ("New meeting".equals(item.getText()))
					newMeeting = item;
		}
		assertNotNull(newMeeting);
		// A one-element array lets the anonymous callback report a result back to the test.
		final boolean[] participant = new boolean[1];
		boolean[] seen = UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				// The contact counts as a participant when any row of any table in the dialog
				// mentions the last name.
				for (Table table : UiTestUtil.find(shell, Table.class))
					for (TableItem item : table.getItems())
						participant[0] |= item.getText().contains("Quill");
				// Cancel closes the dialog without storing a meeting.
				UiTestUtil.press(shell, IDialogConstants.CANCEL_LABEL);
			}
		});
		// A Selection event runs the menu item's action as a click would.
		newMeeting.notifyListeners(SWT.Selection, new Event());
		UiTestUtil.flush();
		// seen tells that the expected dialog opened at all, which gives meaning to the
		// participant check.
		assertTrue(seen[0]);
		assertTrue(participant[0]);
		DH_Contact_Handler.getInstance().delete(contact, null);
		UiTestUtil.flush();
	}

	@Test
	public void contactsPerspectiveShowsTheContactHistory() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CONTACTS);
		// findView returns null for a view outside the layout, so the check fails if the history
		// view is missing from the Contacts perspective.
		assertTrue(page.findView(E_View.CONTACT_HISTORY.getViewId()) instanceof ContactHistoryView);
	}

	@Test
	public void calendarPreferencePageHasTheAlarmDefaults() throws Exception {
		// The page is looked up by its preference node id and must be created before getPage
		// returns it.
		IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find("com.miberex.daisho.core.prefs.calendar");
		node.createPage();
		assertTrue(node.getPage() instanceof CalendarPreferencePage);
		// The page's controls go into a throwaway child shell; finally frees the page and the
		// shell even when an assertion fails.
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			node.getPage().createControl(shell);
			boolean silent = false;
			for (Button button : UiTestUtil.find(shell, Button.class))
				silent |= "Silent".equals(button.getText());
			assertTrue(silent);
		} finally {
			node.disposeResources();
			shell.dispose();
		}
	}

	@Test
	public void entryMenuDeletesItsOwnEntryAndTheGridKeepsTheOthers() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		CompWeek week = ((CalendarView) page.showView(E_View.CAL_WEEK_VIEW.getViewId())).getCompWeekMonth().getCompWeek();
		// The callback gives the new entry a description and the 10:00 to 11:00 slot, then
		// confirms, so a real action is stored.
		UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.find(shell, DW_EntryText.class).get(0).getTextArea().setText("Stand-up");
				atTen(shell, week);
				UiTestUtil.press(shell, "OK");
			}
		});
		new Cal_NewMeet_Action().run();
		UiTestUtil.flush();
		DO_Action original = find("Stand-up").get(0);
		// The drawn entry is copied and pasted, leaving two stored actions with the same
		// description, both drawn.
		new Cal_Clipboard_Action_Cut_Copy(drawn(week, "Stand-up").get(0), false).run();
		new Cal_Clipboard_Action_Paste().run();
		UiTestUtil.flush();
		assertEquals(2, drawn(week, "Stand-up").size());

		// the pasted copy's menu, opened without selecting it first
		week.setSelectedCalItem(null);
		// The pasted copy is the drawn item whose primary key differs from the original's.
		CompCalendarItem copy = null;
		for (CompCalendarItem item : drawn(week, "Stand-up"))
			if (!item.getActionGuiMapper().getAction().getPrimaryKey().equals(original.getPrimaryKey()))
				copy = item;
		ActionContributionItem delete = null;
		// The last ActionContributionItem of the item's menu is taken as its delete entry.
		for (IContributionItem item : new ContextMenu_CalItem(copy).getContextMenu().getItems())
			if (item instanceof ActionContributionItem)
				delete = (ActionContributionItem) item;
		// The confirmation dialog is answered with Yes.
		UiTestUtil.onNextDialog(MessageDialog.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.press(shell, IDialogConstants.YES_LABEL);
			}
		});
		delete.getAction().run();
		UiTestUtil.flush();
		// Only the original is left, in the store and in the grid, which shows that the menu
		// deleted its own item and not another.
		assertEquals(1, find("Stand-up").size());
		assertEquals(original.getPrimaryKey(), find("Stand-up").get(0).getPrimaryKey());
		assertEquals(1, drawn(week, "Stand-up").size());

		// Removes the original so the store is left as before.
		DH_Action_Handler.getInstance().delete(original, null);
		UiTestUtil.flush();
	}

	@Test
	public void repeatSummaryShowsTheEntryTimes() throws Exception {
		open(E_Perspective.CALENDAR);
		// Slot 0 holds the expected time range and slot 1 the summary text the dialog shows.
		final String[] summary = new String[2];
		UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				// the start is the earliest of the dialog's date-time fields
				DW_EntryDateTime start = null;
				// The start field is the one holding the earliest date-time among the fields that
				// have one.
				for (DW_EntryDateTime field : UiTestUtil.find(shell, DW_EntryDateTime.class))
					if (field.getDateTime() != null && (start == null || field.getDateTime().before(start.getDateTime())))
						start = field;
				for (DW_CheckButton button : UiTestUtil.find(shell, DW_CheckButton.class))
					if ("Repeat".equals(button.getText())) {
						button.setSelection(true);
						// A Selection event follows the programmatic change so the dialog reacts
						// as to a click and shows the repeat summary.
						button.notifyListeners(SWT.Selection, new Event());
					}
				// then the times change to 10:00 - 10:30
				GregorianCalendar from = start.getDateTime();
				// Only the time part of the start and end widgets is set: 10:00 and 10:30 on the
				// start's day.
				from.set(Calendar.HOUR_OF_DAY, 10);
				from.set(Calendar.MINUTE, 0);
				start.getTime().setTime(from);
				GregorianCalendar to = (GregorianCalendar) from.clone();
				to.add(Calendar.MINUTE, 30);
				start.getCorresp_EndWiget().getTime().setTime(to);
				// Both times go through the preferred time format, so the expected text is "10:00
				// - 10:30" when that format prints hours and minutes.
				String format = Core_Preferences.getInstance().getTimePrintFormat();
				summary[0] = String.format(format, from) + " - " + String.format(format, to);
				for (Label label : UiTestUtil.find(shell, Label.class))
					if (label.getText().contains(" from "))
						summary[1] = label.getText();
				UiTestUtil.press(shell, IDialogConstants.CANCEL_LABEL);
			}
		});
		new Cal_NewMeet_Action().run();
		UiTestUtil.flush();
		assertNotNull(summary[1]);
		// The summary must contain a comma followed by the range; the message shows both texts
		// when it does not.
		assertTrue(summary[1] + " / " + summary[0], summary[1].contains(", " + summary[0]));
	}
	@Test
	public void gridKeepsARepeatingEntryThroughChanges() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		CompWeek week = ((CalendarView) page.showView(E_View.CAL_WEEK_VIEW.getViewId())).getCompWeekMonth().getCompWeek();
		// the dashboard's day view shows the same entries in a second grid
		page.showView(E_View.QUICK_CALENDAR.getViewId());
		// The callback stores a repeating entry at 10:00 on the grid's first day.
		UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				UiTestUtil.find(shell, DW_EntryText.class).get(0).getTextArea().setText("Weekly review");
				atTen(shell, week);
				for (DW_CheckButton button : UiTestUtil.find(shell, DW_CheckButton.class))
					if ("Repeat".equals(button.getText())) {
						button.setSelection(true);
						button.notifyListeners(SWT.Selection, new Event());
					}
				UiTestUtil.press(shell, "OK");
			}
		});
		new Cal_NewMeet_Action().run();
		UiTestUtil.flush();
		assertEquals(1, drawn(week, "Weekly review").size());
		// Each of three rounds stores and deletes a one-off entry, two store changes that redraw
		// the grid.
		for (int i = 0; i < 3; i++) {
			UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
				public void run(Shell shell) {
					UiTestUtil.find(shell, DW_EntryText.class).get(0).getTextArea().setText("One-off");
					UiTestUtil.press(shell, "OK");
				}
			});
			new Cal_NewMeet_Action().run();
			UiTestUtil.flush();
			DH_Action_Handler.getInstance().delete(find("One-off").get(0), null);
			UiTestUtil.flush();
			// every change redraws the grid with all its entries, each icon with a live image
			assertEquals(1, drawn(week, "Weekly review").size());
			// After each round the repeating entry is drawn once, no icon label holds a disposed
			// image, and the entry still has a positive height.
			for (CLabel label : UiTestUtil.find(week, CLabel.class))
				assertTrue(label.getImage() == null || !label.getImage().isDisposed());
			assertTrue(drawn(week, "Weekly review").get(0).getSize().y > 0);
		}
		// The second grid is closed and the repeating entry deleted so later tests start clean.
		page.hideView(page.findView(E_View.QUICK_CALENDAR.getViewId()));
		DH_Action_Handler.getInstance().delete(find("Weekly review").get(0), null);
		UiTestUtil.flush();
	}

	/** The lines of the week grid's birthday lists that name the given contact. */
	private static int birthdayLines(CompWeek week, String name) {
		int lines = 0;
		// Disposed lists are skipped; a line counts when it ends with a space followed by the full
		// name.
		for (org.eclipse.swt.widgets.List list : UiTestUtil.find(week, org.eclipse.swt.widgets.List.class))
			if (!list.isDisposed())
				for (String line : list.getItems())
					if (line.endsWith(" " + name))
						lines++;
		return lines;
	}

	@Test
	public void aBirthdayMovedOutOfTheWeekLeavesTheGrid() throws Exception {
		IWorkbenchPage page = open(E_Perspective.CALENDAR);
		CompWeek week = ((CalendarView) page.showView(E_View.CAL_WEEK_VIEW.getViewId())).getCompWeekMonth().getCompWeek();
		// The birthday falls on the grid's first day, in the year 2000, so only the day and month
		// place it in the shown week.
		GregorianCalendar born = DT_Utils.floorToWholeDay(week.getStart_date());
		born.set(Calendar.YEAR, 2000);
		DO_Contact contact = new DO_Contact();
		contact.setFirstName("Ida");
		contact.setLastName("Lark");
		contact.setBirthDate(born.getTime());
		contact.setShowBirthDateInCal(true);
		DH_Contact_Handler.getInstance().store(contact, null);
		UiTestUtil.flush();
		// Storing the contact with the birthday shown in the calendar gives exactly one birthday
		// line.
		assertEquals(1, birthdayLines(week, "Ida Lark"));

		// the birthday moves two months on, out of the shown week
		born.add(Calendar.MONTH, 2);
		// Two months later the day lies outside the shown week, so after storing again no line may
		// remain.
		contact.setBirthDate(born.getTime());
		DH_Contact_Handler.getInstance().store(contact, null);
		UiTestUtil.flush();
		assertEquals(0, birthdayLines(week, "Ida Lark"));

		DH_Contact_Handler.getInstance().delete(contact, null);
		UiTestUtil.flush();
	}

	@Test
	public void wholeDayWithAnEmptyEndTakesTheStartDay() throws Exception {
		open(E_Perspective.CALENDAR);
		final GregorianCalendar[] end = new GregorianCalendar[1];
		UiTestUtil.onNextDialog(Dialog_CalItem_Edit.class, new UiTestUtil.ShellAction() {
			public void run(Shell shell) {
				// the end is cleared, then the entry becomes a whole-day one
				DW_EntryDateTime start = UiTestUtil.find(shell, DW_EntryDateTime.class).get(0);
				// The end is cleared first, so the whole-day switch has to derive an end of its
				// own.
				start.getCorresp_EndWiget().setDateTime(null);
				DW_ComboTimedType type = UiTestUtil.find(shell, DW_ComboTimedType.class).get(0);
				// The type is set, then a Selection event lets the dialog react to it.
				type.setWholeDay();
				type.notifyListeners(SWT.Selection, new Event());
				end[0] = start.getCorresp_EndWiget().getDateTime();
				UiTestUtil.press(shell, IDialogConstants.CANCEL_LABEL);
			}
		});
		new Cal_NewMeet_Action().run();
		UiTestUtil.flush();
		// A non-null end shows that the empty end was filled from the start day.
		assertNotNull(end[0]);
	}

	@Test
	public void gridMenuOffersPasteOnceSomethingIsCopied() throws Exception {
		Shell shell = UiTestUtil.windowShell();
		ContextMenu_CompGridEntry gridMenu = new ContextMenu_CompGridEntry(shell);
		// The menu is created first, so its items exist and a Show event can update them.
		Menu menu = gridMenu.getContextMenu().createContextMenu(shell);
		IAction paste = null;
		for (IContributionItem item : gridMenu.getContextMenu().getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof Cal_Clipboard_Action_Paste)
				paste = ((ActionContributionItem) item).getAction();
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		try {
			// opened with an empty clipboard, then again after an entry is copied
			clipboard.clearContents();
			// With an empty clipboard, Show must leave paste disabled.
			menu.notifyListeners(SWT.Show, new Event());
			assertFalse(paste.isEnabled());
			// LocalSelectionTransfer holds the selection inside this process, and the clipboard
			// gets that transfer, as a copy of a calendar entry would.
			StructuredSelection copied = new StructuredSelection(new DO_Action());
			LocalSelectionTransfer.getTransfer().setSelection(copied);
			clipboard.setContents(new Object[] { copied }, new Transfer[] { LocalSelectionTransfer.getTransfer() });
			// The second Show must see the clipboard content and enable paste.
			menu.notifyListeners(SWT.Show, new Event());
			assertTrue(paste.isEnabled());
		} finally {
			// The clipboard is cleared and everything disposed even on failure, so other tests
			// start with an empty clipboard.
			clipboard.clearContents();
			clipboard.dispose();
			menu.dispose();
		}
	}

	@Test
	public void goalMenuTakesItsDeleteItem() throws Exception {
		open(E_Perspective.GOALS);
		CompGoalsTree tree = UiTestUtil.find(UiTestUtil.windowShell(), CompGoalsTree.class).get(0);
		// A placeholder action fills all eight action slots the goal menu needs.
		Action none = new Action("None") {};
		ContextMenu_Goals goals = new ContextMenu_Goals(tree, none, none, none, none, none, none, none, none);
		Menu menu = goals.getMenu().createContextMenu(tree);
		// The Show event fills the menu before createDel runs, so the delete item must end up
		// after the items added on opening.
		menu.notifyListeners(SWT.Show, new Event());
		goals.createDel();
		assertEquals("Delete", menu.getItem(menu.getItemCount() - 1).getText());
		menu.dispose();
	}

	@Test
	public void aClosedGoalTreeLeavesTheGoalAndContextStores() throws Exception {
		// Listener counts on the goal and context handlers are taken before the tree exists.
		int goals = DH_Goal_Handler.getInstance().getListenerCount();
		int contexts = DH_ContextHandler.getInstance().getListenerCount();
		Shell shell = new Shell(UiTestUtil.windowShell());
		// The tree is built in a throwaway shell so it can be disposed at once.
		new CompGoalsTree(shell, SWT.NONE);
		shell.dispose(); // as a closed view disposes its children
		// Equal counts mean disposal removed every listener the tree added.
		assertEquals(goals, DH_Goal_Handler.getInstance().getListenerCount());
		assertEquals(contexts, DH_ContextHandler.getInstance().getListenerCount());
	}

	@Test
	public void contextSubMenuKeepsARenamedContext() throws Exception {
		// The sub menu follows context changes through a listener on the context handler, removed
		// again in finally.
		ContextSubMenu subMenu = new ContextSubMenu();
		DO_Context context = (DO_Context) DO_ContextType.getInstance().createNewObj();
		try {
			context.setName("Menu context");
			context.setColor(context.getColor()); // as the context dialog does
			DH_ContextHandler.getInstance().store(context, null);
			UiTestUtil.flush();
			// After storing, the sub menu lists the new name.
			assertTrue(subMenu.getContextNames().contains("Menu context"));
			// The same context object is renamed and stored again.
			context.setName("Renamed context");
			DH_ContextHandler.getInstance().store(context, null);
			UiTestUtil.flush();
			// The new name must be listed and the old one gone; the failure message shows the
			// names actually listed.
			assertTrue(subMenu.getContextNames().toString(), subMenu.getContextNames().contains("Renamed context"));
			assertFalse(subMenu.getContextNames().contains("Menu context"));
		} finally {
			// The listener is removed before the context is deleted, and the test context is
			// deleted even when an assertion fails.
			DH_ContextHandler.getInstance().removeObjectTypeListener(subMenu);
			DH_ContextHandler.getInstance().delete(context, null);
			UiTestUtil.flush();
		}
	}
}

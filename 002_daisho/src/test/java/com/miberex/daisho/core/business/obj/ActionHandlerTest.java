/*
 * Drives the action handler through repeated actions as the calendar uses them. A daily series is
 * stored, one occurrence is moved into an exception, and the series is renamed and deleted, with
 * each step checked through the page handler listing and the week grid's entries. Further tests
 * ask the repeat entry alone for the days and end dates its daily, weekly and monthly patterns
 * give in March 2030. Tests that store a series delete it in a finally block, and each stored
 * series lies on its own March days, so later listings see only their own entries.
 */
package com.miberex.daisho.core.business.obj;

import static org.junit.Assert.*;

import com.miberex.daisho.core.TestDB;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatDailyPattern;
import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo.E_ActionToGenericAttr;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/** Job 3, calendar: a repeated action, one moved occurrence, listed by the action page handler. */
public class ActionHandlerTest {

	/**
	 * The date is built in the default time zone current at the call, so values made after the
	 * first test switches the zone are in Tokyo time.
	 */
	private static GregorianCalendar at(int day, int hour) {
		return new GregorianCalendar(2030, Calendar.MARCH, day, hour, 0);
	}

	/** "day hour description" of each entry the page handler lists for 5 to 7 March. */
	private static List<String> listed() throws Exception {
		// The window runs from 5 March 00:00 to the end of 7 March, so of the 4 to 8 March series
		// only three days fall inside.
		IPageHandler<ActionToGenericTodo> page = DH_Action_Handler.getInstance().openPageHandler(at(5, 0),
				DT_Utils.setToEndOfDay(at(7, 0)), null);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < page.getTotalRows(); i++) {
			// Each row is first positioned with absolute(i) and then read with getNext; the pair's
			// second element is the generic entry whose start and description make the string.
			page.absolute(i);
			ActionToGenericTodo e = page.getNext().getE2();
			ret.add(e.getStart().get(Calendar.DATE) + " " + e.getStart().get(Calendar.HOUR_OF_DAY) + " "
					+ e.getAttr(E_ActionToGenericAttr.DESC));
		}
		page.close();
		// Sorted as strings so the handler's row order does not matter; with single-digit days the
		// leading digit decides, e.g. "5 9" before "6 15".
		java.util.Collections.sort(ret);
		return ret;
	}

	@Test
	public void repeatedActionWithExceptionIsListedChangedAndDeleted() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// stored times are GMT; a zone east of it makes a wrong conversion visible
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// Everything after the zone switch is inside try, so the finally restores the zone even
		// when an assertion fails.
		try {
			TestDB.open();
			DH_Action_Handler actions = DH_Action_Handler.getInstance();
			TestDB.Events events = new TestDB.Events();
			actions.addObjectTypeListener(events);

			DO_Action action = new DO_Action();
			action.setDesc("Standup");
			action.setContext(DH_ContextHandler.getInstance().getDefault());
			action.setStart(at(4, 9));
			action.setEnd(at(4, 10));
			DA_RepeatEntry repeat = action.getRepeat();
			repeat.markAsRepeat(true);
			repeat.setRptFromDT(at(4, 9).getTime());
			// The series runs daily from 4 March 9:00 with rptToDT at the end of 8 March.
			repeat.setRptMainType(E_RepeatLimitType.SET_TO_BY_DATE);
			repeat.setRptToDT(DT_Utils.setToEndOfDay(at(8, 0)).getTime());
			repeat.setDailyPattern(E_RepeatDailyPattern.EVERYDAY, 1);
			actions.store(action, null);
			// Each occurrence keeps the 9:00 start of the first one and shows as 9 in Tokyo time,
			// which holds only if the GMT-stored time converts back in the same zone.
			assertEquals(Arrays.asList("5 9 Standup", "6 9 Standup", "7 9 Standup"), listed());

			// the occurrence of the 6th moves to 15:00, as the calendar does when one is dragged
			DO_Action moved = action.newRepeatException(at(6, 0).getTime());
			moved.setStart(at(6, 15));
			moved.setEnd(at(6, 16));
			actions.store(moved, null);
			// The 6th now appears once, at 15, and not also at its old 9:00 slot; the other days
			// are unchanged.
			assertEquals(Arrays.asList("5 9 Standup", "6 15 Standup", "7 9 Standup"), listed());

			// Loading the series by its key gives the first occurrence's start, 4 March 9:00,
			// untouched by the exception.
			DO_Action loaded = (DO_Action) actions.getOne_forced(action.getPrimaryKey());
			assertEquals(at(4, 9), loaded.getStart());
			loaded.setDesc("Daily");
			actions.store(loaded, null);
			// contains, not equals, because only the series' own occurrences are asserted to carry
			// the new description; the moved 6th is left unchecked.
			assertTrue(listed().contains("7 9 Daily"));

			actions.delete(loaded, null);
			// Deleting the series removes every occurrence, the moved one included, and the
			// exception's own key no longer loads.
			assertEquals(new ArrayList<String>(), listed());
			assertNull(actions.getOne_forced(moved.getPrimaryKey()));
			TestDB.pump();
			// After pump the listener has heard two creations (series and exception), the rename,
			// and two deletions, in that order.
			assertEquals(Arrays.asList("created1", "created1", "updated1", "deleted1", "deleted1"), events.seen);
		} finally {
			// Restoring the zone keeps at() values of later tests in the machine's zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void occurrenceKeepsItsTimesWhenEditedAloneTwice() throws Exception {
		TestDB.open();
		DH_Action_Handler actions = DH_Action_Handler.getInstance();
		DO_Action action = new DO_Action();
		action.setDesc("Prepared standup");
		action.setContext(DH_ContextHandler.getInstance().getDefault());
		action.setStart(at(25, 9));
		action.setEnd(at(25, 10));
		// Fifteen minutes of preparation before each occurrence, which the grid entry's start
		// includes (checked below).
		action.setPrepDurationInMin(15);
		DA_RepeatEntry repeat = action.getRepeat();
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(at(25, 9).getTime());
		repeat.setRptMainType(E_RepeatLimitType.SET_TO_BY_DATE);
		repeat.setRptToDT(DT_Utils.setToEndOfDay(at(27, 0)).getTime());
		repeat.setDailyPattern(E_RepeatDailyPattern.EVERYDAY, 1);
		actions.store(action, null);
		try {
			// the week grid's entry of the 26th; its edit dialog for this occurrence only, opened twice
			ActionToGUIMapper entry = null;
			// Of the 26th's timed entries, the one with this description is kept; if none matched,
			// entry stays null and the next line fails.
			for (ActionToGUIMapper m : actions.getAllTimed(at(26, 0), DT_Utils.setToEndOfDay(at(26, 0))))
				if ("Prepared standup".equals(m.getDesc()))
					entry = m;
			// The first call stands for the dialog opened once; the asserted second call must
			// still give the occurrence's own 9:00 start.
			entry.getRepeatException();
			assertEquals(at(26, 9), entry.getRepeatException().getStart());
			GregorianCalendar prep = at(26, 9);
			prep.add(Calendar.MINUTE, -15);
			// The grid entry starts at the occurrence less its preparation: 9:00 − 15 min = 8:45
			// on the 26th.
			assertEquals(prep, entry.getStart());
		} finally {
			actions.delete(action, null);
			TestDB.pump();
		}
	}

	/** Days of March 2030 on which the rule repeats, as the calendar views list them. */
	private static List<Integer> days(DA_RepeatEntry repeat) {
		List<Integer> ret = new ArrayList<Integer>();
		// Pairs for the whole of March, 1st 00:00 to 31st 23:00; only the day of month of each
		// pair's first element is kept, in the order returned.
		for (Pair<GregorianCalendar, GregorianCalendar> p : repeat.getRepeatDT(at(1, 0), at(31, 23), true))
			ret.add(p.getE1().get(Calendar.DATE));
		return ret;
	}

	@Test
	public void repeatRulesGiveTheDaysOfTheirPattern() throws Exception {
		TestDB.open();
		DO_Action action = new DO_Action(); // Monday 4 March 2030, 9:00
		action.setStart(at(4, 9));
		action.setEnd(at(4, 10));
		DA_RepeatEntry repeat = action.getRepeat();
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(at(4, 9).getTime());
		repeat.setRptMainType(E_RepeatLimitType.SET_TO_BY_DATE);
		repeat.setRptToDT(at(31, 23).getTime());
		repeat.setDailyPattern(E_RepeatDailyPattern.WORKDAY, 0);
		// Workdays from Monday 4 March are 4 to 8, then the weekend 9 and 10 is skipped, then 11;
		// only the first six are compared.
		assertEquals(Arrays.asList(4, 5, 6, 7, 8, 11), days(repeat).subList(0, 6));
		// The Monday and Friday codes are ORed into one mask. With interval 2 the weeks of the 4th
		// and 18th count, giving 4, 8, 18 and 22, while the weeks of the 11th and 25th are
		// skipped.
		repeat.setWeeklyPattern(E_DaishoCalendar_DaysOfWeek.MONDAY.code() | E_DaishoCalendar_DaysOfWeek.FRIDAY.code());
		repeat.setRptInterval(2);
		assertEquals("every second week", Arrays.asList(4, 8, 18, 22), days(repeat));
		// "3 times, every 2 days": the repeat widget asks for the last day
		repeat.setRptMainType(E_RepeatLimitType.SET_TO_N_TIMES);
		repeat.setRptN_Times(3);
		repeat.setDailyPattern(E_RepeatDailyPattern.EVERYDAY, 2);
		// Three occurrences every second day from the 4th are 4, 6 and 8, so the last falls on the
		// 8th.
		assertEquals(8, repeat.calcEndDate().get(Calendar.DATE));
		// 14 is the count of every second day from 4 to 30 March, (30 − 4) / 2 + 1, so this count
		// is not limited by the 3 set for the end date.
		assertEquals("4, 6 ... 30 March", 14, repeat.calcRepeatTimes());
	}

	@Test
	public void nTimesRepeatsEndOnTheirLastOccurrence() throws Exception {
		TestDB.open();
		DO_Action action = new DO_Action(); // Tuesday 5 March 2030
		action.setStart(at(5, 9));
		action.setEnd(at(5, 10));
		DA_RepeatEntry repeat = action.getRepeat();
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(at(5, 9).getTime());
		repeat.setRptMainType(E_RepeatLimitType.SET_TO_N_TIMES);
		repeat.setRptN_Times(3);
		repeat.setDailyPattern(E_RepeatDailyPattern.WORKDAY, 0);
		// Workdays from Tuesday 5 March are 5, 6 and 7, so three occurrences end on the 7th.
		assertEquals("5, 6, 7 March", 7, repeat.calcEndDate().get(Calendar.DATE));
		repeat.setWeeklyPattern(E_DaishoCalendar_DaysOfWeek.MONDAY.code() | E_DaishoCalendar_DaysOfWeek.FRIDAY.code());
		repeat.setRptInterval(1);
		// From Tuesday 5 March the Monday-Friday mask with interval 1 gives Friday 8, Monday 11
		// and Friday 15; the Tuesday start day is not counted.
		assertEquals("8, 11, 15 March", 15, repeat.calcEndDate().get(Calendar.DATE));
		repeat.setMonthlyPattern_DayOfMonth(15);
		repeat.setRptN_Times(2);
		GregorianCalendar end = repeat.calcEndDate();
		// Day 15 monthly, twice, gives 15 March and 15 April; only the month of the end date is
		// checked.
		assertEquals("15 March, 15 April", Calendar.APRIL, end.get(Calendar.MONTH));
	}

	@Test
	public void reportListingHasTheOccurrencesOfARepeatedAction() throws Exception {
		TestDB.open();
		DH_Action_Handler actions = DH_Action_Handler.getInstance();
		DO_Action action = new DO_Action();
		action.setDesc("Report standup");
		action.setContext(DH_ContextHandler.getInstance().getDefault());
		action.setStart(at(18, 9));
		action.setEnd(at(18, 10));
		DA_RepeatEntry repeat = action.getRepeat();
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(at(18, 9).getTime());
		repeat.setRptMainType(E_RepeatLimitType.SET_TO_BY_DATE);
		repeat.setRptToDT(DT_Utils.setToEndOfDay(at(20, 0)).getTime());
		repeat.setDailyPattern(E_RepeatDailyPattern.EVERYDAY, 1);
		actions.store(action, null);
		try {
			// the calendar reports ask through this overload, which passes no state
			List<Integer> days = new ArrayList<Integer>();
			// The description filter keeps other stored actions out; each of the three days must
			// appear exactly once, sorted since the returned order is not asserted.
			for (ActionToGenericTodo e : actions.getAllGeneric(at(18, 0), DT_Utils.setToEndOfDay(at(20, 0)), null, true))
				if ("Report standup".equals(e.getAttr(E_ActionToGenericAttr.DESC)))
					days.add(e.getStart().get(Calendar.DATE));
			java.util.Collections.sort(days);
			assertEquals(Arrays.asList(18, 19, 20), days);
		} finally {
			actions.delete(action, null);
		}
	}

	/** The week grid's entry of the series on the given day. */
	private static ActionToGUIMapper occurrence(int day) {
		// The first grid entry on that day that belongs to a series and starts that day; null when
		// none does.
		for (ActionToGUIMapper m : DH_Action_Handler.getInstance().getAllTimed(at(day, 0), DT_Utils.setToEndOfDay(at(day, 0))))
			if (m.isRepeatEntry() && m.getStart().get(Calendar.DATE) == day)
				return m;
		return null;
	}

	@Test
	public void draggingOneOccurrenceLeavesTheSeriesRange() throws Exception {
		TestDB.open();
		DH_Action_Handler actions = DH_Action_Handler.getInstance();
		DO_Action action = new DO_Action();
		action.setDesc("Dragged standup");
		action.setContext(DH_ContextHandler.getInstance().getDefault());
		action.setStart(at(11, 9));
		action.setEnd(at(11, 10));
		DA_RepeatEntry repeat = action.getRepeat();
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(at(11, 9).getTime());
		repeat.setRptMainType(E_RepeatLimitType.SET_TO_BY_DATE);
		repeat.setRptToDT(DT_Utils.setToEndOfDay(at(13, 0)).getTime());
		repeat.setDailyPattern(E_RepeatDailyPattern.EVERYDAY, 1);
		actions.store(action, null);
		try {
			// the week grid's entry of the 12th dragged to 14:00, first for this occurrence only
			ActionToGUIMapper entry = occurrence(12);
			entry.setStart(at(12, 14));
			entry.setEnd(at(12, 15));
			// storeRepeatException stores the dragged times for the 12th only, so the series keeps
			// its 11 March 9:00 start.
			entry.storeRepeatException();
			assertEquals(at(11, 9), entry.getRepeatSeries().getStart());
			// then the 13th, for the whole series: it keeps its first day
			entry = occurrence(13);
			entry.setStart(at(13, 14));
			entry.setEnd(at(13, 15));
			// storeRepeat moves the whole series and reports true; the reloaded series keeps its
			// first day, the 11th, but takes the dragged 14:00.
			assertTrue(entry.storeRepeat());
			assertEquals(at(11, 14), ((DO_Action) actions.getOne_forced(action.getPrimaryKey())).getStart());
		} finally {
			actions.delete(action, null);
			TestDB.pump();
		}
	}
}

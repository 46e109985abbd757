/*
 * Builds ical4j Recur values from a Daisho repeat entry, the reverse direction of RRuleAdapter.
 * Small readers map each entry field to its iCalendar form, such as weekday bit patterns to
 * WeekDay lists and 0-based months to Month constants. The daily, weekly, monthly and yearly recur
 * methods each start from the base Recur made by the subclass's getRecur, then add the BYDAY,
 * BYMONTHDAY, BYSETPOS or BYMONTH parts their pattern needs. Subclasses can also call
 * convertToDateBoundedRepeat to get an entry bounded by a computed end date.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType;
import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatType;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Day;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Frequency;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Month;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

public abstract class AbstractRRuleBuilder implements IRRuleBuilder
{
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getMainType(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public E_RepeatLimitType getMainType(DA_RepeatEntry daRepeatEntry)
	{
		return daRepeatEntry.getRptLimitType_E();
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getFrequency(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public Frequency getFrequency(DA_RepeatEntry daRepeatEntry)
	{
		int rptType = daRepeatEntry.getRptType().getInt();
		E_RepeatType daishoFrequency = E_RepeatType.getEnum(rptType);
		// Any repeat type other than daily, weekly, monthly or annually maps to NOT_SUPPORTED;
		// annual repeats become YEARLY.
		switch(daishoFrequency)
		{
			case DAILY:
				return Frequency.DAILY;
			case WEEKLY:
				return Frequency.WEEKLY;
			case MONTHLY:
				return Frequency.MONTHLY;
			case ANNUALLY:
				return Frequency.YEARLY;
			default:
				return Frequency.NOT_SUPPORTED;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getCount(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public int getCount(DA_RepeatEntry daRepeatEntry)
	{
		int count = daRepeatEntry.getRptN_Times().getInt();
		// Every value below 1 collapses to -1, giving getRecur implementations one marker for a
		// non-positive count; 3 stays 3, while 0 and -4 both give -1.
		count = count < 1 ? -1 : count;
		return count;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getInterval(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public int getInterval(DA_RepeatEntry daRepeatEntry)
	{
		int interval = daRepeatEntry.getRptInterval().getInt();
		// Same rule as getCount: 2 stays 2, and any value below 1 becomes -1.
		interval = interval < 1 ? -1 : interval;
		return interval;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getUntil(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public DateTime getUntil(DA_RepeatEntry daRepeatEntry)
	{
		GregorianCalendar untilGC = daRepeatEntry.getRptToDT().getObj();
		// An end equal to DT_Utils.MAX_DATE_GREGORIAN is treated like no end date and gives null,
		// as does a missing one.
		if(untilGC != null && !untilGC.equals(DT_Utils.MAX_DATE_GREGORIAN))
			return DateFunctions.toDateTime(untilGC);
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getWeekDays(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public List<WeekDay> getWeekDays(DA_RepeatEntry daRepeatEntry)
	{
		List<WeekDay> weekdays = new ArrayList<WeekDay>();

		int dayPattern = daRepeatEntry.getRptWeekPat();
		for(Day day : Day.values())
		{
			// Each Daisho day code is a bit flag, and a day counts only when all its bits are set
			// in the pattern; the result follows Day order, Monday to Sunday.
			if((dayPattern & day.daishoDay.code()) == day.daishoDay.code())
				weekdays.add(day.weekDay);
		}
		
		return weekdays;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getDayOfMonth(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public int getDayOfMonth(DA_RepeatEntry daRepeatEntry)
	{
		return daRepeatEntry.getMonthlyPattern_DayOfMonth();
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getDayOfWeek(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public Day getDayOfWeek(DA_RepeatEntry daRepeatEntry)
	{
		int calDayNumber = daRepeatEntry.getMonthlyPattern_DayOfWeek();
		
		// Values of 0 or below, and numbers matching no java.util.Calendar weekday, give null.
		if(calDayNumber > 0)
		{
			for(Day day : Day.values())
			{
				if(day.calDay == calDayNumber)
					return day;
			}
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getSetPos(com.miberex.daisho.core.attributes.DA_RepeatEntry)
	 */
	public List<Integer> getSetPos(DA_RepeatEntry daRepeatEntry)
	{
		List<Integer> setPos = new ArrayList<Integer>();

		int dayOccurance = daRepeatEntry.getMonthlyPattern_OccuranceOfDay();
		// Occurrences run from 1 to 5, with 5 meaning the last; anything else leaves the list
		// empty, so no BYSETPOS is added.
		if(dayOccurance < 1 || dayOccurance > 5)
			return setPos; // dayOccurance not valid.
		
		// iCalendar counts from the end with negative positions, so 5 becomes -1, while 3 stays 3.
		dayOccurance = dayOccurance != 5 ? dayOccurance : -1;
		
		setPos.add(Integer.valueOf(dayOccurance));
		
		return setPos;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getMonth(com.miberex.daisho.core.attributes.DA_RepeatEntry, boolean)
	 */
	public Month getMonth(DA_RepeatEntry daRepeatEntry, boolean byDate)
	{
		// byDate picks the month of the date-based or of the day-based annual pattern; both are
		// 0-based, so 2 gives MAR, whose iCalMonth is 3, and a value outside 0 to 11 gives null.
		int calMonth = byDate ? daRepeatEntry.getAnnualDate_Month() : daRepeatEntry.getAnnualDay_Month();
		for(Month mon : Month.values())
		{
			if(mon.javaCalMonth == calMonth)
				return mon;
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getDailyRecur(com.miberex.daisho.core.attributes.DA_RepeatEntry, com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType)
	 */
	public Recur getDailyRecur(DA_RepeatEntry daRepeatEntry, E_RepeatLimitType limitType)
	{
		// Work-day repetition is written as a weekly rule on Monday to Friday, with the same limit
		// type as the other rules.
		if(daRepeatEntry.isDailyRepeatWorkDay())
		{
			List<WeekDay> days = new ArrayList<WeekDay>();
			days.add(WeekDay.MO);
			days.add(WeekDay.TU);
			days.add(WeekDay.WE);
			days.add(WeekDay.TH);
			days.add(WeekDay.FR);
			
			return getWeeklyRecur(daRepeatEntry, limitType, days);
		}
		else
		{
			return getRecur(Frequency.DAILY, daRepeatEntry, limitType);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getWeeklyRecur(com.miberex.daisho.core.attributes.DA_RepeatEntry, com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType)
	 */
	public Recur getWeeklyRecur(DA_RepeatEntry daRepeatEntry, E_RepeatLimitType limitType)
	{
		List<WeekDay> weekDays = getWeekDays(daRepeatEntry);
		return getWeeklyRecur(daRepeatEntry, limitType, weekDays);
	}
	
	private Recur getWeeklyRecur(DA_RepeatEntry daRepeatEntry, E_RepeatLimitType limitType, List<WeekDay> weekDays)
	{
		Recur weeklyRecur = getRecur(Frequency.WEEKLY, daRepeatEntry, limitType);
		// The days go into the list held by the Recur from getRecur, so they appear in the rule's
		// BYDAY part.
		weeklyRecur.getDayList().addAll(weekDays);
		
		return weeklyRecur;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getMonthlyRecur(com.miberex.daisho.core.attributes.DA_RepeatEntry, com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType)
	 */
	public Recur getMonthlyRecur(DA_RepeatEntry daRepeatEntry, E_RepeatLimitType limitType)
	{
		Recur monthlyRecur = getRecur(Frequency.MONTHLY, daRepeatEntry, limitType);
		// A fixed day of month becomes BYMONTHDAY; otherwise a weekday and occurrence become BYDAY
		// plus BYSETPOS, so the second Tuesday gives BYDAY=TU;BYSETPOS=2 and the last Friday gives
		// BYDAY=FR;BYSETPOS=-1.
		if(daRepeatEntry.isMonthlyRptDayOfMonth())
		{
			int dayOfMonth = getDayOfMonth(daRepeatEntry);
			monthlyRecur.getMonthDayList().add(Integer.valueOf(dayOfMonth));
		}
		else
		{
			Day dayOfWeek = getDayOfWeek(daRepeatEntry);
			List<Integer> occurance = getSetPos(daRepeatEntry);
			monthlyRecur.getDayList().add(dayOfWeek.weekDay);
			monthlyRecur.getSetPosList().addAll(occurance);
		}
		
		return monthlyRecur;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.ical.util.builder.IRRuleBuilder#getYearlyRecur(com.miberex.daisho.core.attributes.DA_RepeatEntry, com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType)
	 */
	public Recur getYearlyRecur(DA_RepeatEntry daRepeatEntry, E_RepeatLimitType limitType)
	{
		Recur yearlyRecur = getRecur(Frequency.YEARLY, daRepeatEntry, limitType);		
		Month month = null;
		if(daRepeatEntry.isAnnualRptDate())
		{ // Yearly, byDate, same date, on nth month.
			int dayOfMonth = getDayOfMonth(daRepeatEntry);
			month = getMonth(daRepeatEntry, true);
			yearlyRecur.getMonthDayList().add(Integer.valueOf(dayOfMonth));
		}
		else
		{ // Yearly, byDay, nth occurrence of a day of the week in the given month.
			Day dayOfWeek = getDayOfWeek(daRepeatEntry);
			List<Integer> occurance = getSetPos(daRepeatEntry);
			month = getMonth(daRepeatEntry, false);
			yearlyRecur.getDayList().add(dayOfWeek.weekDay);
			yearlyRecur.getSetPosList().addAll(occurance);
		}
		
		// Both yearly styles end with BYMONTH, given as a 1-based iCalendar month.
		yearlyRecur.getMonthList().add(Integer.valueOf(month.iCalMonth));
		
		return yearlyRecur;
	}
	
	/**
	 * Subclasses create the starting Recur for a frequency, entry and limit type; every recur
	 * method here adds its parts to that object.
	 */
	protected abstract Recur getRecur(Frequency frequency, DA_RepeatEntry daRepeatEntry, E_RepeatLimitType limitType);
	/**
	 * Works on a clone: the end date from calcEndDate becomes its rptToDT and its limit type
	 * becomes SET_TO_BY_DATE, so the set calls never touch the entry passed in. A failed clone
	 * surfaces as a RuntimeException.
	 */
	protected DA_RepeatEntry convertToDateBoundedRepeat(DA_RepeatEntry daRepeatEntry)
	{
		try
		{
			daRepeatEntry = (DA_RepeatEntry) daRepeatEntry.clone();
			GregorianCalendar endDate = daRepeatEntry.calcEndDate();
			daRepeatEntry.setRptToDT(endDate.getTime());
			daRepeatEntry.setRptMainType(E_RepeatLimitType.SET_TO_BY_DATE);
			return daRepeatEntry;
		}
		catch(CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
}

/*
 * Reads an ical4j RRule into the values the Daisho repeat model needs: frequency, count, interval,
 * end date, weekday, month, day of month, set position and Daisho pattern codes. The constructor
 * computes all of them once from the rule's Recur through RRuleFunctions, and the getters only
 * return the stored results. The nested enums translate weekdays, frequencies and months between
 * iCalendar, java.util.Calendar and Daisho numbering.
 */
package com.miberex.daisho.ical.util.adapter;

import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatDailyPattern;
import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.importing.RRuleFunctions;

import java.util.Calendar;
import java.util.Date;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.RRule;

public class RRuleAdapter
{
	/**
	 * Each constant ties one weekday to its iCalendar code, its java.util.Calendar number (SUNDAY
	 * is 1, SATURDAY is 7) and its Daisho day code.
	 */
	public static enum Day
	{
		MON(WeekDay.MO, Calendar.MONDAY, E_DaishoCalendar_DaysOfWeek.MONDAY), 
		TUE(WeekDay.TU, Calendar.TUESDAY, E_DaishoCalendar_DaysOfWeek.TUESDAY), 
		WED(WeekDay.WE, Calendar.WEDNESDAY, E_DaishoCalendar_DaysOfWeek.WEDNESDAY), 
		THU(WeekDay.TH, Calendar.THURSDAY, E_DaishoCalendar_DaysOfWeek.THURSDAY), 
		FRI(WeekDay.FR, Calendar.FRIDAY, E_DaishoCalendar_DaysOfWeek.FRIDAY), 
		SAT(WeekDay.SA, Calendar.SATURDAY, E_DaishoCalendar_DaysOfWeek.SATURDAY), 
		SUN(WeekDay.SU, Calendar.SUNDAY, E_DaishoCalendar_DaysOfWeek.SUNDAY);
		
		public final WeekDay					weekDay;
		public final int						calDay;
		public E_DaishoCalendar_DaysOfWeek daishoDay;
		
		private Day(WeekDay weekDay, int dayOfWeek, E_DaishoCalendar_DaysOfWeek daishoDay)
		{
			this.weekDay = weekDay;
			this.calDay = dayOfWeek;
			this.daishoDay = daishoDay;
		}
	}
	
	public static enum Frequency
	{
		DAILY("DAILY"), //$NON-NLS-1$
		WEEKLY("WEEKLY"), //$NON-NLS-1$
		MONTHLY("MONTHLY"), //$NON-NLS-1$
		YEARLY("YEARLY"), //$NON-NLS-1$
		/**
		 * The builder returns this for Daisho repeat types without an iCalendar counterpart; its
		 * text is empty.
		 */
		NOT_SUPPORTED(""); //$NON-NLS-1$
		
		public final String iCalFrequency;
		
		private Frequency(String icalFrequency)
		{
			this.iCalFrequency = icalFrequency;
		}
	}
	
	public static enum Month
	{
		/**
		 * iCalendar months count from 1 and java.util.Calendar months from 0, so MAR holds 3 and
		 * 2.
		 */
		JAN(1,0), FEB(2,1), MAR(3,2), APR(4,3), MAY(5,4), JUN(6,5), JUL(7,6), AUG(8,7), SEP(9,8), OCT(10,9), NOV(11,10), DEC(12,11);
		
		public final int iCalMonth;
		public final int javaCalMonth;
		
		private Month(int iCalMonth, int jCalMonth)
		{
			this.iCalMonth = iCalMonth;
			this.javaCalMonth = jCalMonth;
		}
	}
	
	private final Recur					recur;
	
	private final Frequency				frequency;
	private final int						count;
	private final int						interval;
	private final Date						until;
	private final Day						day;
	private final Month						month;
	private final int						monthlyDate;
	private final int						setPos;
	private final E_RepeatLimitType repeatType;
	private final E_RepeatDailyPattern dailyPattern;
	private final int weeklyPattern;
	
	public RRuleAdapter(RRule rRule)
	{
		this.recur = rRule.getRecur();
		
		this.frequency = RRuleFunctions.getFrequency(recur);
		this.count = recur.getCount();
		// Any interval below 1 is stored as 1, so getInterval always returns a positive step.
		this.interval = recur.getInterval() < 1 ? 1 : recur.getInterval();
		this.until = recur.getUntil();
		this.day = RRuleFunctions.getDay(recur);
		this.month = RRuleFunctions.getMonth(recur);
		this.monthlyDate = RRuleFunctions.getMonthlyDate(recur);
		this.setPos = RRuleFunctions.getSetPos(recur);
		this.repeatType = RRuleFunctions.getRepeatType(recur);
		this.dailyPattern = RRuleFunctions.getDailyPattern(frequency, recur.getDayList());
		this.weeklyPattern = RRuleFunctions.getWeeklyPattern(recur);
	}
	
	public Frequency getFrequency()
	{
		return frequency;
	}
	public int getRepetitionCount()
	{
		return count;
	}
	public Date getEndDate()
	{
		return until;
	}
	public int getInterval()
	{
		return interval;
	}
	public int getMonthlyDate()
	{
		return monthlyDate;
	}
	public int getSetPos()
	{
		return setPos;
	}
	public Day getDay()
	{
		return day;
	}
	
	/**
	 * A rule without a month takes the month of the event's start date instead.
	 */
	public Month getMonth(DtStart startDate)
	{
		if(month != null)
			return month;
		else
			return DateFunctions.getMonth(startDate);
	}
	public E_RepeatLimitType getRepeatType()
	{
		return repeatType;
	}
	public E_RepeatDailyPattern getDailyPattern()
	{
		return dailyPattern;
	}
	public int getWeeklyPattern() 
	{
		return weeklyPattern;
	}
	
	/**
	 * @return the occurrence of the day within the month; 5 stands for the last one
	 */
	public int getMonthlyOccurrence()
	{
		// BYSETPOS is taken first; 0 means none, so the occurrence then comes from the rule's day
		// list. Either way -1, the last occurrence in iCalendar, becomes 5, the reverse of the
		// builder's getSetPos: BYSETPOS=-1 returns 5, BYSETPOS=2 returns 2.
		int occurrence = this.getSetPos();
		if(occurrence == 0)
		{
			occurrence = RRuleFunctions.getDayOccurrance(this.recur);
		}
		
		if(occurrence == -1)
			occurrence = 5;
		
		return occurrence;
	}
	
	/**
	 * @return the java.util.Calendar day of week, or 0 if no day is set
	 */
	public int getMonthlyDayOfWeek()
	{
		Day day = getDay();
		// 0 is never a java.util.Calendar weekday, so it can mark a rule without a day.
		return day != null ? day.calDay : 0;
	}
}

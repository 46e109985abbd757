/*
 * Expands one RRULE from a given start into a list of dates and answers questions about it:
 * frequency, interval, first and last date, count, and the first value of several rule parts. The
 * constructor does the expansion, and the getters read the stored rule and date list. When the
 * object is built from a null rule, only isRepeat is meaningful, because the rule, the dates and
 * the start stay null.
 */
package com.miberex.daisho.email.ical.obj;

import com.miberex.daisho.core.utils.DT_Utils;

import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.RRule;

public class DaishoCalendarRecurrence {

	private Recur recur;
	private String frequency;
	private GregorianCalendar startDate;
	private DateList dList;
	private boolean isRepeat;
	
	public GregorianCalendar getStartDate() {
		return startDate;
	}

	private static final int SINGLE_INTERVAL = 1;

	public DaishoCalendarRecurrence(RRule rrule, GregorianCalendar startDate) {

		if (rrule == null) {
			this.isRepeat = false;
		} else {
			this.isRepeat = true;
			recur = rrule.getRecur();
			frequency = recur.getFrequency();

			this.startDate = startDate;
		
			// With UNTIL, the rule is expanded from the start up to that date.
			if (recur.getUntil() != null) {
				dList = recur.getDates(new DateTime(startDate.getTimeInMillis()), 
										new Date(recur.getUntil()), Value.DATE);
			} else {

				int occurrances = this.getNumberOfOccurrence();
				
				// open-ended recurrences are expanded over the next five years
				GregorianCalendar cale = new GregorianCalendar();
				cale.setTime(startDate.getTime());
				cale.add(GregorianCalendar.YEAR, 5);
				
				// A positive COUNT limits the expansion to that many dates within the five-year
				// window; without one, every date in the window is kept.
				if(occurrances > 0)
					dList = recur.getDates(new DateTime(startDate.getTimeInMillis()),
									   new DateTime(startDate.getTimeInMillis()), 
									   new Date(cale.getTimeInMillis()), 
									   Value.DATE, occurrances );
				else{

					dList = recur.getDates(new DateTime(startDate.getTimeInMillis()), 
										   new Date(cale.getTimeInMillis()), 
										   Value.DATE);
				}
			}
		}
	}

	public boolean isRepeat() {
		return this.isRepeat;
	}

	public String getFrequency() {
		return this.frequency;
	}

	/**
	 * A rule with unlimited occurrences and no UNTIL reports the application's maximum date.
	 * Otherwise the result is UNTIL, or the last expanded date when COUNT bounds the rule.
	 */
	public GregorianCalendar getFinalDate() {
		
		if(isForEver() && recur.getUntil() == null)
			return DT_Utils.MAX_DATE_GREGORIAN;
		
		if (recur.getUntil() != null) {
			return DaishoCalendarHelper.getGregorianDate(recur.getUntil(), dList.getTimeZone());
		} else {
			Date lastDate = (Date) dList.get(dList.size()-1);
			return DaishoCalendarHelper.getGregorianDate(lastDate, dList.getTimeZone());
		}
	}
	
	/**
	 * Unlimited means getNumberOfOccurrence returned exactly -1.
	 */
	public boolean isForEver(){
		if(getNumberOfOccurrence() == -1)
			return true;
		else 
			return false;
	}

	public GregorianCalendar getFirstRecurranceDate() {
		
		Date firstDate = (Date) dList.get(0);
		return DaishoCalendarHelper.getGregorianDate(firstDate, dList.getTimeZone());
	}

	/**
	 * Returns COUNT when it is positive or -1, and -1 is what isForEver treats as unlimited;
	 * example: COUNT=10 gives 10. Any other non-positive value falls back to the number of
	 * expanded dates.
	 */
	public int getNumberOfOccurrence() {
				
		int rec = recur.getCount();
		
		if ( rec  <= 0 && rec != -1 )
			return dList.size();
		else
			return rec;
	}

	/**
	 * An interval of zero or less is treated as every single period.
	 */
	public int getInterval() {
		
		int interval = recur.getInterval();
		if (interval > 0)
			return interval;
		else
			return SINGLE_INTERVAL;
	}
	
	public Integer getSetPos(){
		
		Integer pos = DaishoCalendarHelper.getFirstElementOfNumList(recur.getSetPosList());
		
		return pos;
	}
	
	/**
	 * Only the first BYDAY entry is converted through DT_Utils; getAllDays converts the whole
	 * list.
	 */
	public Integer getDay(){

			String day = DaishoCalendarHelper.getFirstElementOfWeekDayList(recur.getDayList());

			return DT_Utils.iCal2jCalWeekDaysAdapter(day);
	
	}
	
	public Integer getMonth(){
		
		Integer month = DaishoCalendarHelper.getFirstElementOfNumList(recur.getMonthList());
		
		return month;
	}
	
	public Integer getAllDays(){
		
		Integer days = DT_Utils.iCal2DaishoWeekDaysAdapter(recur.getDayList());
		
		return days;
	}
	
	public Integer getMonthDay(){
		
		Integer monthDay = DaishoCalendarHelper.getFirstElementOfNumList(recur.getMonthDayList());
				
		return monthDay;
	}
	
	/**
	 * Derived from the weekday of the start date, not from the rule.
	 */
	public int getStartDateDayOfWeek(){
		return DT_Utils.jCal2DaishoWeekDaysAdapter(startDate.get(GregorianCalendar.DAY_OF_WEEK));
	}
}

package com.miberex.daisho.ical.util.importing;

import static com.miberex.daisho.ical.util.adapter.RRuleAdapter.Day.SUN;
import static com.miberex.daisho.ical.util.adapter.RRuleAdapter.Frequency.DAILY;
import static com.miberex.daisho.ical.util.adapter.RRuleAdapter.Frequency.NOT_SUPPORTED;
import static com.miberex.daisho.ical.util.adapter.RRuleAdapter.Frequency.WEEKLY;

import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatDailyPattern;
import com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Day;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Frequency;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter.Month;
import com.miberex.daisho.sync.util.ParsingError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.RRule;

/**
 * Maps ical4j recurrence rules onto the repeat settings and lists rule parts that cannot be
 * mapped.
 */
public class RRuleFunctions {

	/**
	 * Named after the RRULE parts; the unsupported field list reports entries of this type.
	 */
	public enum Field {
		FREQ,
		UNTIL,
		COUNT,
		INTERVAL,
		BYSECOND,
		BYMINUTE,
		BYHOUR,
		BYDAY,
		BYMONTHDAY,
		BYYEARDAY,
		BYWEEKNO,
		BYMONTH,
		BYSETPOS,
		WKST;
	}
	
	/**
	 * @param recur
	 * @return FREQUENCY 
	 */
	public static Frequency getFrequency(Recur recur) {

		String iCalFrequency = recur.getFrequency();
		for(Frequency frequency : Frequency.values()) {
			if (frequency.iCalFrequency.equals(iCalFrequency)) {
				return frequency;
			}
		}

		// Any frequency without a matching adapter value, including a null one, ends up here.
		return NOT_SUPPORTED;
	}
	
	/**
	 * RRule Parser
	 * 
	 * @param recur
	 * @return Repeat Type - forever, by count, by date
	 */
	public static E_RepeatLimitType getRepeatType(Recur recur) {
		// ical4j reports a missing COUNT as a negative number, so the limit then depends on UNTIL.
		if(recur.getCount() < 0 ) {
			if(recur.getUntil() != null) 
				return E_RepeatLimitType.SET_TO_BY_DATE;
			else
				return E_RepeatLimitType.SET_TO_FOREVER;				
		} else if (recur.getCount() == 0) {
			return E_RepeatLimitType.SET_TO_FOREVER;
		} else {
			return E_RepeatLimitType.SET_TO_N_TIMES;
		}		
	}
	
	/**
	 * Parses out daily patterns from arguments passed.
	 * 
	 * @param freq Frequency
	 * @param wdl Day List
	 * @return E_RepeatDailyPattern
	 */
	public static E_RepeatDailyPattern getDailyPattern(Frequency freq, WeekDayList wdl) {

		if(freq == DAILY)
			return E_RepeatDailyPattern.EVERYDAY;
		else if(freq == WEEKLY) {
			if(isFullWeek(wdl))
				return E_RepeatDailyPattern.EVERYDAY;
			else if (isWorkWeek(wdl))
				return E_RepeatDailyPattern.WORKDAY;	
		}
		// Null means no daily pattern applies, such as a weekly rule with some but not all days.
		return null;
	}
	
	public static int getSetPos(Recur recur) {
		NumberList nl = recur.getSetPosList();
		Integer temp = RRuleFunctions.getFirstNumber(nl);

		if(temp != null)
			return temp.intValue();
		else
			return 0;
	}
	
	public static List<Day> getDayList(WeekDayList dayList) {
		List<WeekDay> weekDays = dayList;
		List<Day> list = new ArrayList<Day>();

		for (WeekDay weekDay : weekDays) {

			Day day1 = RRuleFunctions.toDay(weekDay);
			list.add(day1);

		}
		return list;
	}
	
	public static Day getDay(Recur recur) {
		WeekDay weekDay = getWeekDay(recur);		
		return toDay(weekDay);
	}
		
	/**
	 * Returns the offset of the first BYDAY weekday; no offset counts as the first occurrence.
	 * @param recur
	 * @return occurrence of the day, 0 if there is none
	 */
	public static int getDayOccurrance(Recur recur) {
		
		if (recur != null) {
			WeekDay weekDay = getWeekDay(recur);
			if (weekDay != null) {
				int offset = weekDay.getOffset();
				if(offset == 0)
					offset = 1;
				return offset;				
			}
		}
		return 0;
	}

	/**
	 * Provides weekday information from a given Recurrence rule
	 * If multiple weekday days exist, only one is returned.
	 * @param recur
	 * @return
	 */
	public static WeekDay getWeekDay(Recur recur) {
		WeekDayList dayList = recur.getDayList();
		
		if (!dayList.isEmpty()) {
			return (WeekDay) dayList.get(0);
		}
		return null;
	}	
	
	/**
	 * Method converts a given vCal WeekDay to a Daisho RRuleAdapter.Day
	 * 
	 * @param weekDay	vCal Weekday
	 * 
	 * @return	Daisho RRuleAdapter.Day
	 */
	public static Day toDay(WeekDay weekDay) {
		if (weekDay != null) {
			return RRuleFunctions.toDay(weekDay.getDay());
		}
		return null;
	}
	
	/**
	 * Method converts a vCal weekday representation to Daisho RRuleAdapter.Day
	 * @param iCalDay vCal Day
	 * 
	 * @return Daisho Day 
	 */
	public static Day toDay(String iCalDay) {
		for (Day day : Day.values()) {
			if (day.weekDay.getDay().equals(iCalDay)) {
				return day;
			}
		}
		return null;
	}
	
	/**
	 * @param recur
	 * @return
	 */
	public static int getWeeklyPattern(Recur recur) {
		
		List<Day> days = RRuleFunctions.getDayList(recur.getDayList());
		
		int selectedDays = 0;

		//for each repeat day in data object, add to int "selectedDays"
		for (Day day : days) {
			// Each day contributes its bit, so MO and WE together give the OR of their two codes.
			selectedDays |= day.daishoDay.code();			
		}
		return selectedDays;
	}
	

	/**
	 * Generates daily pattern for a weekly repeat
	 * utilizing a given start date.
	 * 
	 * @param start		DtStart
	 * @return Selected days for pattern
	 */
	public static int getWeeklyPattern(DtStart start) {
		
		Day day = DateFunctions.getDayOfWeek(start);
		if (day != null) {
			return day.daishoDay.code();
		}
		return 0;
	}
 
	/**
	 * @param recur
	 * @return
	 */
	public static Month getMonth(Recur recur) {
		 
		NumberList monthList = recur.getMonthList();
		Integer temp = getFirstNumber(monthList);
		
		if(temp != null) {
			for(Month month : Month.values()) {
				// Compares a primitive with an Integer, which unboxes it and compares values.
				if(month.iCalMonth == temp) {
					return month;
				}
			}
		}
		
		return null;
	}
	
	public static int getMonthlyDate(Recur recur) {

		NumberList monthDayList = recur.getMonthDayList();
		Integer temp = getFirstNumber(monthDayList);
		
		if(temp != null) {
			return  temp.intValue();
		}		
		// Minus one marks a missing BYMONTHDAY, since zero is never a valid day of the month.
		return -1;	
	}	

	/**
	 * Returns a ParsingError listing the unsupported fields of the rule,
	 * or null if all fields are supported.
	 * @param rule
	 * @return
	 */
	public static ParsingError getUnsupportedFields(RRule rule) {
		
		Recur recur = rule.getRecur();
		Frequency freq = getFrequency(recur);
		// Only BY parts with at least one entry are keys, so a missing key means the part is
		// absent.
		Map<Field, Integer> fieldMap = buildFieldSizeMap(recur);

		List<Field> errors = null;

		switch(freq) {
		case DAILY:
			errors = checkDailyPattern(fieldMap);
			break;
		case WEEKLY:
			errors = checkWeeklyPattern(fieldMap, recur);
			break;
		case MONTHLY:
			errors = checkMonthlyPattern(fieldMap, recur);
			break;
		case YEARLY:
			errors = checkYearlyPattern(fieldMap);
			break;
		default:
			errors = new ArrayList<Field>();
			errors.add(Field.FREQ);
		}

		if(errors != null  && !errors.isEmpty()) {
			// The inner error holds the rule text and the rejected fields, wrapped by a localized
			// message.
			ParsingError pe = new ParsingError(rule.getValue());
			pe.setData(errors);
			pe = new ParsingError(Messages.getString("RRuleFunctions.0"), pe); //$NON-NLS-1$
			return pe;
		} else {
			return null;
		}
	}
	
	/**
	 * Generates a map of the numbers of entries for each field.
	 * @param recur
	 * @return
	 */
	public static Map<Field, Integer> buildFieldSizeMap(Recur recur) {
		Map<Field, Integer> fieldSizeMap = new HashMap<Field, Integer>();

		addToFieldSizeMap(fieldSizeMap, Field.BYSECOND, recur.getSecondList());
		addToFieldSizeMap(fieldSizeMap, Field.BYMINUTE, recur.getMinuteList());
		addToFieldSizeMap(fieldSizeMap, Field.BYHOUR, recur.getHourList());
		
		addToFieldSizeMap(fieldSizeMap, Field.BYDAY, recur.getDayList());
		addToFieldSizeMap(fieldSizeMap, Field.BYMONTHDAY, recur.getMonthDayList());
		addToFieldSizeMap(fieldSizeMap, Field.BYYEARDAY, recur.getYearDayList());
		addToFieldSizeMap(fieldSizeMap, Field.BYWEEKNO, recur.getWeekNoList());

		addToFieldSizeMap(fieldSizeMap, Field.BYMONTH, recur.getMonthList());
		addToFieldSizeMap(fieldSizeMap, Field.BYSETPOS, recur.getSetPosList());
		
		return fieldSizeMap;
	}
	
	/**
	 * Adds a current field and it's size to the field size map.
	 * @param fieldSizeMap
	 * @param field
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private static void addToFieldSizeMap(Map<Field, Integer> fieldSizeMap, Field field, List list) {
		int size = list.size();
		
		if (size > 0) {
			fieldSizeMap.put(field, size);			
		}
	}
	
	/**
	 * Checks for any unsupported RRules within a daily repeat pattern.
	 * Will get hit by if falls into weird typing. 
	 * 'FREQ=DAILY;INTERVAL=1;COUNT=2;BYMONTH=1;BYMONTHDAY=1;BYSETPOS=1' 
	 * (would be done monthly)
	 * @param fieldSizeMap
	 * @return
	 */
	public static List<Field> checkDailyPattern(Map<Field, Integer> fieldSizeMap) {

		// Only INTERVAL, COUNT and UNTIL are allowed, so any BY part makes a daily rule
		// unsupported.
		return checkAllowedFields(fieldSizeMap, Field.INTERVAL, Field.COUNT, Field.UNTIL);
	}

	/**
	 * Checks for any unsupported RRules within a weekly repeat pattern.
	 * Will get hit by if falls into weird typing. FREQ=WEEKLY;INTERVAL=1;COUNT=4;BYMONTH=1;BYMONTHDAY=1;BYSETPOS=1' 
	 * (would be done monthly)
	 * Will watch for unsupported BYDAY pattern.
	 * Will if there is a week start day and that day is set to Sunday.
	 * 
	 * @param fieldSizeMap
	 * @return
	 */
	public static List<Field> checkWeeklyPattern(Map<Field, Integer> fieldSizeMap, Recur recur) {
		List<Field> errors = checkAllowedFields(fieldSizeMap, 
				Field.COUNT, Field.INTERVAL, Field.UNTIL, Field.WKST, Field.BYDAY);
		
		if (errors.isEmpty()) {
			// Weekly BYDAY values must be plain days; an offset like 2MO is rejected.
			if (hasOffsets(recur.getDayList())) {
				errors.add(Field.BYDAY);				
			}			
		}
		// A week start of Sunday is always flagged, even when other errors were already found.
		if (RRuleFunctions.toDay(recur.getWeekStartDay()) == SUN) {
			errors.add(Field.WKST);
		}
		return errors;
	}
	
	/** 
	 * Checks for a BYMONTHDAY with negative values or
	 * a BYDAY with a negative postive indicator.
	 * 
	 * If it does lead with a negative it returns a List of 
	 * ErrorTypes containing the unsupported fields.	  
	 * @param fieldSizeMap
	 * @param recur
	 * @return
	 */
	public static List<Field> checkMonthlyPattern(Map<Field, Integer> fieldSizeMap, Recur recur) {

		List<Field> errors = checkAllowedFields(fieldSizeMap, 
				Field.COUNT, Field.INTERVAL, Field.UNTIL, Field.BYDAY, Field.BYMONTHDAY, Field.BYSETPOS);

		if (errors.isEmpty()) {
			// Each allowed part may have only one value, so BYDAY=MO,TU is rejected.
			errors = checkMultipleEntries(fieldSizeMap, Field.BYDAY, Field.BYMONTHDAY, Field.BYSETPOS);
		}
		
		if (errors.isEmpty()) {
			// BYDAY and BYMONTHDAY exclude each other; both are reported when both are present.
			errors = isMoreThanOneFieldPresent(fieldSizeMap, Field.BYDAY, Field.BYMONTHDAY);
		}
		
		if (errors.isEmpty()) {
			if (hasNegativeValues(recur.getMonthDayList())) {
				errors.add(Field.BYMONTHDAY);
			}

			// With flag -1, only offsets below -1 are flagged, so -1MO (last Monday) is accepted
			// and -2MO is not.
			if (hasNegativeDayOffset(recur.getDayList(), -1)) {
				errors.add(Field.BYDAY);
			}
		}
		
		return errors;
	}

	/**
	 * Checks for any unsupported RRules within a yearly repeat pattern.
	 * @param fieldSizeMap
	 * @return
	 */	
	public static List<Field> checkYearlyPattern(Map<Field, Integer> fieldSizeMap) {

		List<Field> errors = checkAllowedFields(fieldSizeMap, 
				Field.COUNT, Field.INTERVAL, Field.UNTIL, Field.BYMONTH, Field.BYMONTHDAY, Field.BYDAY);

		if (errors.isEmpty()) {
			errors = checkMultipleEntries(fieldSizeMap, Field.BYMONTH, Field.BYMONTHDAY, Field.BYDAY);
		}
		
		if (errors.isEmpty()) {
			errors = isMoreThanOneFieldPresent(fieldSizeMap, Field.BYDAY, Field.BYMONTHDAY);	
		}
		
		return errors;
	}

	/**
	 * Allows for generic checks on fields being passed.
	 * Forces allowable fields. Returns any unsupported fields.
	 * @param fieldSizeMap
	 * @param allowedFields
	 * @return List of unsupported fields
	 */
	public static List<Field> checkAllowedFields(Map<Field, Integer> fieldSizeMap, Field... allowedFields) {
		List<Field> unsupportedFields = new ArrayList<Field>();

		if (fieldSizeMap != null) {
			List<Field> allowedFieldList = Arrays.asList(allowedFields);
			
			for (Field field : fieldSizeMap.keySet()) {
				if (!allowedFieldList.contains(field)) {
					unsupportedFields.add(field);
				}
			}			
		}		
		return unsupportedFields;
	}	
	
	/**
	 * Checks for multiple entries within a fieldMap for supported fields.
	 * Returns unsupported fields if found.
	 * @param fieldSizeMap
	 * @param fields
	 * @return
	 */
	public static List<Field> checkMultipleEntries(Map<Field, Integer> fieldSizeMap, Field... fields) {
		List<Field> hasMultiple = new ArrayList<Field>();
		for (Field field : fields) {
			Integer number = fieldSizeMap.get(field);
			if (number != null && number > 1) {
				hasMultiple.add(field);
			}
		}
		return hasMultiple;
	}
	
	/**
	 * Checks to see if more than one of the fields passed exist in the fieldSizeMap.
	 * Returns supported fields if this is the case. 
	 * @param fieldSizeMap
	 * @param fields
	 * @return
	 */
	public static List<Field> isMoreThanOneFieldPresent(Map<Field, Integer> fieldSizeMap, Field... fields) {
		if (fieldSizeMap != null) {
			int fieldCount = 0;
			for (Field field : fields) {
				if (fieldSizeMap.containsKey(field)) {
					fieldCount++;
				}
			}
			if (fieldCount > 1) {
				// Returns every field passed in, not just the ones found, once more than one is
				// present.
				return Arrays.asList(fields);
			}
		}
		return new ArrayList<Field>();
	}
	
	/**
	 * Checks to see if a Weekday List contains only repeating mon-friday days with no offsets. 
	 * Returns true.
	 * @param wdl
	 * @return whether is a work week or not
	 */
	public static boolean isWorkWeek(WeekDayList wdl) {
		List<WeekDay> weekdays = wdl;
		
		if(weekdays != null && weekdays.size() == 5 && !hasDuplicates(wdl) && !hasOffsets(wdl)) {
			// Checks for Saturday and Sunday by equals against WeekDay constants, so a day
			// carrying an offset would not match; the offset check before it rules that out.
			if( !weekdays.contains(WeekDay.SA) && !weekdays.contains(WeekDay.SU)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks to see if a Weekday List passed contains 7 week days.
	 * @param wdl
	 * @return
	 */
	public static boolean isFullWeek(WeekDayList wdl) {
		
		if (wdl != null && wdl.size() == 7 && !hasDuplicates(wdl) && !hasOffsets(wdl)) {
			return true;	
		}
		return false;
	}
	
	/**
	 * Checks for any weekday with an offset.
	 * @param dayList
	 * @return
	 */
	public static boolean hasOffsets(WeekDayList dayList) {
		if (dayList != null) {
			List<WeekDay> weekDays = dayList;
			
			for (WeekDay weekDay : weekDays) {
				if(weekDay.getOffset() != 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Compares elements to get duplicates within a list of WeekDay objects.
	 * @param wdl
	 * @return
	 */
	public static boolean hasDuplicates(WeekDayList wdl) {
		
		if(wdl != null) {
			
			List<WeekDay> weekdayList = wdl;
					
			for(int i = 0; i < weekdayList.size(); i++) {
				WeekDay d1 = weekdayList.get(i);
				for(int j = 0; j < weekdayList.size(); j++) {
					WeekDay d2 = weekdayList.get(j);
					// Days are compared by name only, so 1MO and 2MO count as duplicates.
					if(i!= j && d1.getDay().equals(d2.getDay())) {
						return true;
					}
				}							
			}		
		}		
		return false;
	}
	
	/**
	 * Checks a NumberList to see if any entry is a negative number.
	 * @param numbers
	 * @return
	 */
	public static boolean hasNegativeValues(NumberList numbers) {
		if(numbers != null) {
			List<Integer> numberList = numbers;
			
			for(Integer num : numberList) {	
				if(num.intValue() < 0) {
					return true;
				}
			}	
		}		
		return false;
	}
	
	/**
	 * Checks a WeekDayList for weekdays that are offset with a negative flag.
	 * @param dayList
	 * @param flag
	 * @return
	 */
	public static boolean hasNegativeDayOffset(WeekDayList dayList, int flag) {
		if(dayList != null ) {
			List<WeekDay> weekDayList = dayList;
			
			for(WeekDay weekDay : weekDayList) {
				int offset = weekDay.getOffset();
				// A day with an offset below the flag makes the whole list match.
				if (offset < flag) {		
					return true;	
				}
			}
		}		
		return false;
	}

	/**
	 * Retrieves the first number from a number list.
	 * @param numbers
	 * @return first number from the list or null if none found.
	 */
	public static Integer getFirstNumber(NumberList numbers) {
		if (numbers != null && !numbers.isEmpty()) {
			return (Integer) numbers.get(0);
		}
		return null;
	}
}

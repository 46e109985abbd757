package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Repeat rule of an object that implements IRepeatedObject. The sub-attributes map to columns, and
 * the occurrence dates are worked out from the type, interval and pattern string.
 */
public class DA_RepeatEntry extends DA_DaishoAttr implements Cloneable {
	
	private DA_Boolean bIsRepeat;
	private DA_Int rptMainType; // see E_RepeatLimitType below for valid values
	private DA_DateTime repeatFromDate; // date of first repeat
	private DA_DateTime repeatToDate;
	private DA_Int rptN_Times; //  E_RepeatLimitType for information on this value.
	private DA_Int rptType; // see E_RepeatType below for valid values
	private DA_Int rptInterval;
	private DA_String rptPattern; // encoded day/week/month pattern for the repeat type
	private DA_Date rptDateOfException;  
	private DA_RepeatExceptions repeatExceptions; // A collection of all the repeat exceptions
	private DA_ForeignKey rptMainSeries; 
	/**
	 * Only a cache. getRptWeekPat rebuilds it from rptPattern on every call, so what the string
	 * holds is what counts.
	 */
	private int rptWeekPat; // This is a bitmapped int with the patten of week days
	private RelationshipDef relationship;
	private DO_DaishoObject do_object;
	protected static int numberLength = 4;
		
	public enum E_Repeat_Type_GUI {
		REPEAT,
		REPEAT_EXCEPTION,
		NO_REPEAT,
	}

    public enum E_RepeatDailyPattern {
    	EVERYDAY,
    	WORKDAY
	};
    
	public enum E_RepeatLimitType {
		NONE(0),
		SET_TO_BY_DATE(5), 
		SET_TO_N_TIMES(6), 
		SET_TO_FOREVER(7),
		DELETED_EXCEPTION(9);
		private int id;
		E_RepeatLimitType(int id) {
			this.id = id;
		}
		public int getID() {
			return id;
		}
		/**
		 * An id that no constant has falls back to NONE, so stored values that no constant knows
		 * read as no limit.
		 */
		public static E_RepeatLimitType getEnum(int id) {
			E_RepeatLimitType ret = NONE;
			for (E_RepeatLimitType item : E_RepeatLimitType.values()) {
				if (id == item.id) {
					ret = item;
					break;

				}
			}
			return ret;
		}
	}
	
	public enum E_RepeatType {
		NONE(0),
		DAILY(1),
		WEEKLY(2),
		MONTHLY(3),
		ANNUALLY(4);
		private int id;
		E_RepeatType(int id) {
			this.id = id;
		}
		public int getID() {
			return id;
		}
		/**
		 * An id that no constant has falls back to NONE, and the date calculations then skip every
		 * branch.
		 */
		public static E_RepeatType getEnum(int id) {
			E_RepeatType ret = NONE;
			for (E_RepeatType item : E_RepeatType.values()) {
				if (id == item.id) {
					ret = item;
					break;

				}
			}
			return ret;
		}

	}
	
	/**
	 * Caps the entries returned by getRepeatDT when a range of over 31 days is asked for without
	 * getAll.
	 */
	private static int MAX_REPEAT = 10;
	private boolean isRepeatPatternModified;

	/**
	 * @param object The owner of this repeat attribute which must impliment IRepeatedObject.
	 */
	public DA_RepeatEntry(DO_DaishoObject object, DA_RepeatEntryType type, RelationshipDef relationship ) {
		super(object);
		assert (object instanceof IRepeatedObject) : "A Daisho Object using a repeat attribute must implement IRepeatedObject";
		this.attrType = type;
		this.do_object = object;
		bIsRepeat = new DA_Boolean(object, type.getIsRepeatType());
		rptMainType = new DA_Int(object, type.getRptMainType());
		repeatFromDate = new DA_DateTime(object,type.getRptFromType());
		repeatToDate = new DA_DateTime(object,type.getRptToType());
		rptN_Times = new DA_Int(object, type.getRptTimesType()); 
		rptType  = new DA_Int(object, type.getRptType());  // Daily, Weekly, Monthly, Yearly.  see E_RepeatType above for valid values
		rptInterval = new DA_Int(object, type.getRptIntervalType());   // [-1 ” Every Weekday]
		rptPattern = new DA_String(object, type.getRptPattern());
		this.relationship = relationship;
		rptDateOfException = new DA_Date(object, type.getRptDateOfException());
		repeatExceptions = new DA_RepeatExceptions(object, type.getRptExceptions(), relationship);
		rptMainSeries = new DA_ForeignKey(object, type.getRptMainSeries(), relationship);
		// Defaults for a new entry: not repeating, weekly, no end, and 10 occurrences if the limit
		// later becomes N times.
		bIsRepeat.set(false);
		rptMainType.set(E_RepeatLimitType.SET_TO_FOREVER.getID());
		rptType.set(E_RepeatType.WEEKLY.getID());
		rptN_Times.set(10); 
		isRepeatPatternModified = false;
	}

	
	@Override
	public String get() {
		return "" + "Repeat " + bIsRepeat.get()+ " " + rptMainType.get() + " " + DT_Utils.humanReadable(repeatFromDate.getObj()) + " " + DT_Utils.humanReadable(repeatToDate.getObj()) + " " +
				rptN_Times + " " + rptType.get() + " " + rptInterval.get() + " " + rptPattern.get() + " " + rptDateOfException.get() ;
				
	}
	@Override
	public String getComponentValue(E_DaishoAttrComp component) {
		return null;
	}

	@Override
	public void retrieveValue(ResultSet rs) throws SQLException {
		bIsRepeat.retrieveValue(rs);
		rptMainType.retrieveValue(rs);
		repeatFromDate.retrieveValue(rs);
		repeatToDate.retrieveValue(rs);
		rptN_Times.retrieveValue(rs); 
		rptType.retrieveValue(rs);  // Daily, Weekly, Monthly, Yearly.  see E_RepeatType above for valid values
		rptInterval.retrieveValue(rs);   // [-1 ” Every Weekday]
		rptPattern.retrieveValue(rs);
		rptDateOfException.retrieveValue(rs);
		repeatExceptions.retrieveValue(rs);
		rptMainSeries.retrieveValue(rs);
		this.isRepeatPatternModified = false;
		modified = false;
	}

	@Override
	public void retrieveValueDeep() throws SQLException {
	}

	@Override
	public int storeValue(PreparedStatement ps, int index) throws SQLException {
		// Only a main series gets its limit recalculated; exception entries keep their stored
		// values. A by-date limit stores a count, and an N-times limit stores an end date, so both
		// columns stay filled.
		if (isRepeat() && !isRepeatException()) {
			switch (getRptLimitType_E()) {
			case SET_TO_BY_DATE: // Convert this to a N times
				int n = calcRepeatTimes();
				rptN_Times.set(n);
				break;
			case SET_TO_N_TIMES: // Calc the end date
				GregorianCalendar toDt = this.calcEndDate();
				if (toDt != null) {
					repeatToDate.set(toDt);
				}
				break;
			default:
				// Nothing to do, no need to calculate dates
				break;
			}
		}
		// The write order fixes the placeholder positions. It must match the column order of the
		// statement that ps was prepared from, and each call returns the next free index.
		int newIndex = index;
		newIndex = bIsRepeat.storeValue(ps, newIndex);
		newIndex = rptMainType.storeValue(ps, newIndex);
		newIndex = repeatFromDate.storeValue(ps, newIndex);
		newIndex = repeatToDate.storeValue(ps, newIndex);
		newIndex = rptN_Times.storeValue(ps, newIndex); 
		newIndex = rptType.storeValue(ps, newIndex);  // Daily, Weekly, Monthly, Yearly.  see E_RepeatType above for valid values
		newIndex = rptInterval.storeValue(ps, newIndex);   // [-1 ” Every Weekday]
		newIndex = rptPattern.storeValue(ps, newIndex);
		newIndex = rptDateOfException.storeValue(ps, newIndex);
		newIndex = rptMainSeries.storeValue(ps, newIndex);
		newIndex = repeatExceptions.storeValue(ps, newIndex);
		isRepeatPatternModified = false;
		modified = false;
		return newIndex;
	}

	/**
	 * Only EVERYDAY keeps the interval. The workday pattern stores 0, and interval 0 makes
	 * isDailyRepeatWorkDay true.
	 */
	public void setDailyPattern(E_RepeatDailyPattern dailyType, int dailyInterval) {
		rptType.set(E_RepeatType.DAILY.getID());
		if (dailyType == E_RepeatDailyPattern.EVERYDAY) {
			rptInterval.set(dailyInterval);
		} else {
			rptInterval.set(0);
		}
		rptPattern.set(dailyType.toString());
		modified = true;
	}
	
	/**
	 * Writes one character per day from Monday to Sunday, "x" for on and a space for off. Mon, Wed
	 * and Fri give "x x x  ", which getRptWeekPat reads back.
	 */
	public void setWeeklyPattern(int days) {
		rptType.set(E_RepeatType.WEEKLY.getID());
		String pattern = "";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.MONDAY.code()) != 0)     ? "x" : " ";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.TUESDAY.code()) != 0)    ? "x" : " ";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code()) != 0)  ? "x" : " ";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.THURSDAY.code()) != 0)   ? "x" : " ";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.FRIDAY.code()) != 0)     ? "x" : " ";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.SATURDAY.code()) != 0)   ? "x" : " ";
		pattern += ((days & E_DaishoCalendar_DaysOfWeek.SUNDAY.code()) != 0)     ? "x" : " ";
		rptPattern.set(pattern);
		rptWeekPat = days;
		modified = true;
	}
	
	public void setMonthlyPattern_DayOfMonth(int day_of_month) {
		rptType.set(E_RepeatType.MONTHLY.getID());
		// Pattern "1" plus the day padded to two places, so day 5 gives "1 5" and day 15 gives
		// "115". The getters read characters 1 to 2.
		rptPattern.set("1" + String.format("%2d",day_of_month));
		modified = true;
	}
	
	public int getMonthlyPattern_DayOfMonth() {
		assert (isMonthlyRptDayOfMonth());
		String pattern = rptPattern.get();
		if (pattern.length() < 3) {
			return -1;
		}
		// A blank day field yields -1, not a NumberFormatException.
		if (pattern.substring(1, 3).compareTo("  ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(1, 3).trim()).intValue();
		}
	}
	
	public void setMonthlyPattern_DayOfWeek(int occurance, int day) {
		rptType.set(E_RepeatType.MONTHLY.getID());
		// Pattern "2", the occurrence in two places, a space, then the day in one place.
		// Occurrence 3 and day 4 give "2 3 4". The occurrence is at characters 1 to 2 and the day
		// at character 4.
		rptPattern.set(String.format("2%2d %1d",occurance, day));
		modified = true;
	}
	
	public int getMonthlyPattern_OccuranceOfDay() {
		assert (isMonthlyRptDayOfWeek());
		String pattern = rptPattern.get();
		if (pattern.length() < 3) {
			return -1;
		}
		if (pattern.substring(1, 3).compareTo("  ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(1, 3).trim()).intValue();
		}
	}
	
	public int getMonthlyPattern_DayOfWeek() {
		assert (isMonthlyRptDayOfWeek());
		String pattern = rptPattern.get();
		if (pattern.length() < 5) {
			return -1;
		}
		// This compares a one-character substring with two spaces, so a blank day field reaches
		// the parse. The catch then turns it into -1.
		if (pattern.substring(4, 5).compareTo("  ") == 0) {
			return -1;
		} else {
			try {
				return Integer.valueOf(pattern.substring(4, 5).trim()).intValue();
			} catch (java.lang.NumberFormatException e) {
				return -1;
			}
		}
	}
	
	public void setAnnualPattern() {
		rptType.set(E_RepeatType.ANNUALLY.getID());
		modified = true;
	}
	
	public DA_RelatedList getRptExceptions() {
		return repeatExceptions;
	}


	public DA_Boolean getBIsRepeat() {
		return bIsRepeat;
	}


	public DA_DateTime getRptFromDT() {
		return repeatFromDate;
	}

	public void setRptFromDT(Date date) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);

		repeatFromDate.set(gregorianCalendar);
		modified = true;
	}


	public DA_Int getRptInterval() {
		return rptInterval;
	}

	public void setRptInterval(int rptInterval) {
		this.rptInterval.set(new Integer(rptInterval));
		this.modified = true;
	}
	
	public DA_Int getRptN_Times() {
		return rptN_Times;
	}

	public void setRptN_Times(int newValue) {
		rptN_Times.set(new Integer(newValue));
		this.modified = true;
	}

	
	public GregorianCalendar calcEndDate() {
		if (getRptFromDT().getObj() == null)  return null;
		GregorianCalendar ret = (GregorianCalendar) getRptFromDT().getObj().clone();
        // Save these, so we do not have to retrieve them again. and again. and again.
        GregorianCalendar startDT = getRptFromDT().getObj();
		int repeatNTimes =  rptN_Times.getInt();
		// A week pattern outside 1..128 has no day to land on, so the day-stepping loop in
		// incrForWeekly would never find a match.
		if (this.isWeeklyRepeat() && (getRptWeekPat() <= 0 || getRptWeekPat() > 128)) {
			return null;
		}
		// If the start date itself is no occurrence, one extra step reaches the first real one.
		// Only daily needs it: weekly, monthly and annual searches already stop on the first real one.
		int repeat = (rptType.getInt() != E_RepeatType.DAILY.getID() || isRepeatOnDay(startDT, DT_Utils.MAX_DATE_GREGORIAN)) ? repeatNTimes : repeatNTimes + 1;
		for (int i = 0 ; i < repeat; i++) { 
			if (rptType.getInt() == E_RepeatType.DAILY.getID()) {
				// Daily skips the last step, because ret already sits on the last occurrence.
				// Weekly, monthly and annual pass isLast instead, which leaves ret on the matching
				// day.
				if (i < repeat-1)		this.incrForDaily(  ret);
			} else if (rptType.getInt() == E_RepeatType.WEEKLY.getID()) {
				this.incrForWeekly( startDT, ret, i==repeat-1);
			} else if (isMonthlyRptDayOfMonth() || isMonthlyRptDayOfWeek()) {
				this.incrForMonthly(startDT, ret, i==repeat-1);
			} else if (isAnnualRptDate() || isAnnualRptDay()) {
				this.incrForAnnually(startDT, ret, i==repeat-1);
			}
		}
		return ret;
	}

	/**
	 * Counts the occurrences from the from-date up to the to-date. Both dates must be set, because
	 * both are cloned without a null check.
	 */
	public int calcRepeatTimes() {
		int ret;
		GregorianCalendar tempDT = (GregorianCalendar) getRptFromDT().getObj().clone();
		GregorianCalendar endDT = (GregorianCalendar) getRptToDT().getObj().clone();
        // Save these, so we do not have to retrieve them again. and again. and again.
        GregorianCalendar startDT = getRptFromDT().getObj();
		// The start counts if it is an occurrence itself.
		ret = isRepeatOnDay(startDT, DT_Utils.MAX_DATE_GREGORIAN) ? 1 : 0;
		while (DT_Utils.compare_date(tempDT, endDT) <= 0) {
			if (rptType.getInt() == E_RepeatType.DAILY.getID()) {
				incrForDaily(tempDT);
			} else if (rptType.getInt() == E_RepeatType.WEEKLY.getID()) {
				this.incrForWeekly( startDT, tempDT, false);
			} else if (rptType.getInt() == E_RepeatType.MONTHLY.getID()) {
				this.incrForMonthly(startDT, tempDT, false);
			} else if (rptType.getInt() == E_RepeatType.ANNUALLY.getID()) {
				this.incrForAnnually(startDT, tempDT, false);
			}
			if (DT_Utils.compare_date(tempDT, endDT) <= 0) {
				ret++;
			} else if (ret == 1) { // For the case where there is only one occurance
				// Update the repeat to date. 
				setRptToDT(new Date(tempDT.getTimeInMillis()));
			}
		}
		return ret;
	}

	private void incrForAnnually(GregorianCalendar startdt,
			GregorianCalendar ret, boolean isLast) {
		GregorianCalendar temp = (GregorianCalendar) ret.clone();
		if (isAnnualRptDate()) {
			int day = getAnnualDate_DayOfMonth();
			int month = getAnnualDate_Month();
			// Month values from the pattern go straight into Calendar.MONTH, so they are
			// zero-based (0 is January).
			temp.set(Calendar.DAY_OF_MONTH, day);
			temp.set(Calendar.MONTH, month);
			// Compares against this year's occurrence. If that date is already behind ret, the
			// next occurrence is in the following year.
			if (DT_Utils.compare_date(ret, temp) > 0) {  // If the repeat date has already passed this year
				ret.add(Calendar.YEAR, 1);
			}
			ret.set(Calendar.DAY_OF_MONTH, day);
			ret.set(Calendar.MONTH, month);
			if (!isLast)	ret.add(Calendar.YEAR, 1);
		} else if (isAnnualRptDay()) {
			int dayofweek = getAnnualDay_DayOfWeek();
			int instance = getAnnualDay_Occur();
			int month = getAnnualDay_Month();
			temp.set(Calendar.DAY_OF_WEEK, dayofweek);
			temp.set(Calendar.MONTH, month);
			// In Calendar, DAY_OF_WEEK_IN_MONTH -1 means the last such weekday of the month. An
			// occurrence of 5 or more therefore becomes "last", which is always a real date.
			temp.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
			if (DT_Utils.compare_date(temp, startdt) < 0) {
				ret.add(Calendar.YEAR, 1);
			}
			ret.set(Calendar.DAY_OF_WEEK, dayofweek);
			ret.set(Calendar.MONTH, month);
			ret.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
			if (!isLast)	ret.add(Calendar.YEAR, 1);
		}
	}
	
	private void incrForMonthly(GregorianCalendar startdt, GregorianCalendar ret, boolean isLast) {
		int monthdiff = 0, monthInterval;
		monthInterval = getRptInterval().getInt();
		if (isMonthlyRptDayOfMonth()) {
			int day = getMonthlyPattern_DayOfMonth();
			boolean foundNext = false;
			// Past the target day this month, go to next month. foundNext is then already true, so
			// the interval check below is not applied to that month.
			if (ret.get(java.util.Calendar.DAY_OF_MONTH) > day) {
				ret.add(Calendar.MONTH, 1);
				foundNext  = true;
			}
			ret.set(Calendar.DAY_OF_MONTH, day);
			while (!foundNext) {
				monthdiff = DT_Utils.date_diff(java.util.Calendar.MONTH, ret, startdt);
				// Integer check that monthdiff is a multiple of the interval. Example: interval 3
				// accepts month offsets 0, 3, 6 and so on. An interval of 0 would throw
				// ArithmeticException.
				if ((monthdiff/monthInterval) * monthInterval == monthdiff) {
					foundNext = true;
				} 
				// On the last step ret stays on the matching month. Otherwise it moves one month
				// on, so the next call starts past this occurrence.
				if (!isLast || !foundNext) {
					ret.add(Calendar.MONTH, 1);
				}
			}
		} else { // occurance of day of week
			int dayOfWeek = getMonthlyPattern_DayOfWeek();
			int instance = getMonthlyPattern_OccuranceOfDay();
			GregorianCalendar temp = (GregorianCalendar) ret.clone();
			temp.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			temp.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
			boolean foundNext = false;
			if (DT_Utils.compare_date(ret, temp) > 0) {
				ret.add(Calendar.MONTH, 1);
			} 
			ret.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			ret.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
			while (!foundNext) {
				monthdiff = DT_Utils.date_diff(java.util.Calendar.MONTH, ret, startdt);
				if ((monthdiff/monthInterval) * monthInterval == monthdiff) {
					foundNext = true;
				} 
				if (!isLast || !foundNext) {
					// Day-of-week and occurrence are set again after each month step, because the
					// nth weekday falls on a different date in every month.
					ret.add(Calendar.MONTH, 1);
					ret.set(Calendar.DAY_OF_WEEK, dayOfWeek);
					ret.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
				}
			}
		}
	}


	private void incrForWeekly(GregorianCalendar startdt, GregorianCalendar ret, boolean isLast) {
		int weekdiff = 0, weekInterval;
		/* We need to support repeat on every n weeks. 
		 *  for instance, the client wants a repeat appointment every Fri every 2 weeks.
		 *  This can be calculated by:
		 *  	#Weeks = Date_Diff WEEK First, Next
		 *  	# Weeks%Interval == 0 indicates a week with an appointment
		 */
		weekInterval = getRptInterval().getInt();
		boolean foundNext = false;
		while (!foundNext ) {
			// Weeks are counted between ret and the start, and only weeks whose offset is a
			// multiple of the interval are checked for pattern days. Example: interval 2 uses
			// offsets 0, 2, 4 and so on.
			weekdiff = DT_Utils.date_diff(java.util.Calendar.WEEK_OF_YEAR, ret, startdt);
			if ((weekdiff/weekInterval) * weekInterval == weekdiff) {
				switch (ret.get(GregorianCalendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.SUNDAY.code() & getRptWeekPat()) > 0;
					break;
				case Calendar.MONDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.MONDAY.code() & getRptWeekPat()) > 0;
					break;
				case Calendar.TUESDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.TUESDAY.code() & getRptWeekPat()) > 0;
					break;
				case Calendar.WEDNESDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code() & getRptWeekPat()) > 0;
					break;
				case Calendar.THURSDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.THURSDAY.code() & getRptWeekPat()) > 0;
					break;
				case Calendar.FRIDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.FRIDAY.code() & getRptWeekPat()) > 0;
					break;
				case Calendar.SATURDAY:
					foundNext = (E_DaishoCalendar_DaysOfWeek.SATURDAY.code() & getRptWeekPat()) > 0;
					break;
				}
			} 
			// The search moves one day at a time. When not on the last step, it also moves past a
			// match so the next call finds the following occurrence.
			if (!isLast || !foundNext ) 		ret.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	private void incrForDaily(GregorianCalendar ret) {
		int incr = 0;
		if (isDailyRepeatEveryDay()) {
			incr = getRptInterval().getInt();
		} else {
			// Workday stepping: Friday jumps 3 days and Saturday 2 to reach Monday, and every
			// other day steps 1.
			switch (ret.get(GregorianCalendar.DAY_OF_WEEK)) {
			case Calendar.FRIDAY:
				incr = 3;
				break;
			case Calendar.SATURDAY:
				incr = 2;
				break;
			case Calendar.SUNDAY:
				incr = 1;
				break;
			default:
				incr = 1;
				break;
			}
		}
		ret.add(Calendar.DAY_OF_MONTH, incr);
	}
	
	/**
	 * Returns the repeat end date, filling it in first when none is stored.
	 */
	public DA_DateTime getRptToDT() {
		// Filled in lazily. Forever gets a clone of MAX_DATE_GREGORIAN so callers cannot change
		// the shared constant. The other limit types get calcEndDate, which can return null.
		if (repeatToDate.getObj() == null) {
			if (isRepeatForever()) {
				repeatToDate.set((GregorianCalendar) DT_Utils.MAX_DATE_GREGORIAN.clone());
			} else {
				GregorianCalendar tmp = calcEndDate();
				repeatToDate.set(tmp);
			} 
		}
		return repeatToDate;
	}

	
	public void setRptToDT(Date date) {
		if (date == null) {
			repeatToDate.set( (GregorianCalendar) null);
		} else {
	        GregorianCalendar gregorianCalendar = new GregorianCalendar();
	        gregorianCalendar.setTime(date);
	        
			repeatToDate.set(gregorianCalendar);
		}
		modified = true;
	}

	public DA_Int getRptType() {
		return rptType;
	}
	
	public int getRptWeekPat() {
		String patString = rptPattern.get();
		rptWeekPat = 0;
		// Anything other than 7 characters, such as a monthly or annual pattern, gives 0.
		if (patString.length() == 7) {
			rptWeekPat = 0;
			// The first character (Monday) ends up as the highest bit. For example "x     x" gives
			// 64 + 1 = 65. The result is tested against the E_DaishoCalendar_DaysOfWeek codes.
			for (int i = 0 ; i < 7; i++) {
				if (patString.charAt(i)== 'x') {
					rptWeekPat = rptWeekPat * 2 + 1;
				} else {
					rptWeekPat = rptWeekPat * 2;
				}
			} 
		}
		return rptWeekPat;
	}

	public DA_Int getRptLimitType() {
		return rptMainType;
	}
	
	public E_RepeatLimitType getRptLimitType_E() {
		return E_RepeatLimitType.getEnum(rptMainType.getInt());
	}

	public void setRptMainType(E_RepeatLimitType repeatType) {
		int newMainType = repeatType.getID();  // See E_RepeatLimitType above for valid values
		rptMainType.set(new Integer(newMainType));
		// Clears the stored to-date so that getRptToDT later fills in the maximum date.
		if (repeatType == E_RepeatLimitType.SET_TO_FOREVER) {
			this.setRptToDT(null);
		}
		modified = true;
	}

	public boolean isDailyRepeatEveryDay() {
		// An interval of 0 is a workday repeat and does not satisfy this test.
		if (rptType.getInt() == E_RepeatType.DAILY.getID() && rptInterval.getInt() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean isDailyRepeatWorkDay() {
		if (rptType.getInt() == E_RepeatType.DAILY.getID() && rptInterval.getInt() <= 0) {
			return true;
		}
		return false;
	}
	
	public boolean isWeeklyRepeat() {
		if (rptType.getInt() == E_RepeatType.WEEKLY.getID() ) {
			return true;
		}
		return false;
	}
	
	public void setRepeatEveryWorkDay() {
		if (rptType.getInt() == E_RepeatType.DAILY.getID()) {
			// Only a daily rule takes -1 as its workday marker. Other types keep their interval,
			// but the entry is still flagged modified.
			rptInterval.set (-1);
		}
		modified = true;
	}

	public boolean isMonthlyRptDayOfMonth() {
		String pattern = rptPattern.get();
		if (pattern.length() == 0) {
			return false;
		}
		if (rptType.getInt() == E_RepeatType.MONTHLY.getID() && pattern.charAt(0) == '1') {
			return true;
		}
		return false;
	}

	public boolean isMonthlyRptDayOfWeek() {
		String pattern = rptPattern.get();
		if (pattern.length() == 0) {
			return false;
		}
		if (rptType.getInt() == E_RepeatType.MONTHLY.getID() && pattern.charAt(0) == '2') {
			return true;
		}
		return false;
	}

	public boolean isAnnualRptDay() {
		String pattern = rptPattern.get();
		if (pattern.length() == 0) {
			return false;
		}
		if (rptType.getInt() == E_RepeatType.ANNUALLY.getID() && pattern.charAt(0) == '3') {
			return true;
		}
		return false;
	}
	public boolean isAnnualRptDate() {
		String pattern = rptPattern.get();
		if (pattern.length() == 0) {
			return false;
		}
		if (rptType.getInt() == E_RepeatType.ANNUALLY.getID() && pattern.charAt(0) == '4') {
			return true;
		}
		return false;
	}
	
	public void setAnnualPatternDate(int day_of_month, int month) {
		rptType.set(E_RepeatType.ANNUALLY.getID());
		// Pattern "4", the day in two places, a space, then the month in two places. Day 25 and
		// month 11 give "425 11". The month is read from characters 4 to 5.
		rptPattern.set(String.format("4%2d %2d",day_of_month, month));
		modified = true;
	}

	public int getAnnualDate_DayOfMonth() {
		assert (isAnnualRptDate());
		String pattern = rptPattern.get();	
		if (pattern.length() < 3) {
			return -1;
		}
		if (pattern.substring(1, 3).compareTo("  ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(1, 3).trim()).intValue();		
		}
	}

	public int getAnnualDate_Month() {
		assert (isAnnualRptDate());
		String pattern = rptPattern.get();		
		if (pattern.length() < 6) {
			return -1;
		}
		if (pattern.substring(4, 6).compareTo("  ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(4, 6).trim()).intValue();
		}		
	}
	
	public void setAnnualPatternDay(int occurance, int day_of_week, int month) {
		rptType.set(E_RepeatType.ANNUALLY.getID());
		// Pattern "3", the occurrence in two places, a space, the weekday in one place, then the
		// month in two places. Occurrence 2, day 3 and month 11 give "3 2 311".
		rptPattern.set(String.format("3%2d %1d%2d",occurance, day_of_week, month));
		modified = true;
	}
	
	public int getAnnualDay_Month() {
		assert (isAnnualRptDay());
		String pattern = rptPattern.get();
		if (pattern.length() < 7) {
			return -1;
		}
		if (pattern.substring(5, 7).compareTo("  ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(5, 7).trim()).intValue();
		}
	}
	
	public int getAnnualDay_DayOfWeek() {
		assert (isAnnualRptDay());
		String pattern = rptPattern.get();
		if (pattern.length() < 7) {
			return -1;
		}
		// Reads the weekday at character 4. The month getter reads characters 5 to 6.
		if (pattern.substring(4, 5).compareTo(" ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(4, 5).trim()).intValue();	
		}
	}
	
	public int getAnnualDay_Occur() {
		assert (isAnnualRptDay());
		String pattern = rptPattern.get();		
		if (pattern.length() < 7) {
			return -1;
		}
		if (pattern.substring(1, 3).compareTo("  ") == 0) {
			return -1;
		} else {
			return Integer.valueOf(pattern.substring(1, 3).trim()).intValue();		
		}
	}

	public boolean isRepeat() {
		return bIsRepeat.getBoolean();
	}
	
	public int getDurationInMin() {
		int ret;  
		ret = ((IRepeatedObject) do_object).getDurationInMinutesRpt();
		return ret;
	}

	public List<Pair<GregorianCalendar, GregorianCalendar>> getRepeatDT(GregorianCalendar startDate,GregorianCalendar endDate) {
		return getRepeatDT(startDate, endDate, false);
	}

	public List<Pair<GregorianCalendar, GregorianCalendar>> getRepeatAllFromPastDT(GregorianCalendar startDate,GregorianCalendar endDate) {
		// The full list is requested only when the whole range ends before now, so the MAX_REPEAT
		// cap applies only to ranges that reach today or later.
		return getRepeatDT(startDate, endDate, endDate.before(new GregorianCalendar()));
	}

	public List<Pair<GregorianCalendar, GregorianCalendar>> getRepeatDT(GregorianCalendar startDate,GregorianCalendar endDate, boolean getAll) {
		// Clone the date since we change it below
		startDate = (GregorianCalendar) startDate.clone();
		endDate = (GregorianCalendar) endDate.clone();
		List<Pair<GregorianCalendar, GregorianCalendar>> dates = new ArrayList<Pair<GregorianCalendar, GregorianCalendar>>();
		if (startDate.before(repeatFromDate.getObj())) { 
			// If the start the date specified us earlier than the first date of the repeat, 
			//  use the date of the repeat
			startDate = repeatFromDate.getObj();
		}
		// The to-date is read directly and not through getRptToDT, so it is not filled in lazily
		// here.
		if (endDate.after(repeatToDate.getObj())) { // If the end of the date specified us later than the end date of the repeat, 
			// use the date of the repeat
			endDate = repeatToDate.getObj();
		}
		// Get all the exceptions
		List<DO_DaishoObject> exceptions = repeatExceptions.getExceptions(startDate, endDate);
		GregorianCalendar newStartDate = (GregorianCalendar) startDate.clone();
		GregorianCalendar entryStart = ((IRepeatedObject) do_object).getStartRpt();
		// Unless all are requested, a range over 31 days is limited to MAX_REPEAT entries.
		int numberOfDays = DT_Utils.date_diff(Calendar.DAY_OF_YEAR, endDate, startDate);
		// The loop allows numberEntries to reach numberOfDays, so a cap of 10 can return up to 11
		// entries.
		if (!getAll && numberOfDays > 31) {
			numberOfDays = MAX_REPEAT;
		}
		GregorianCalendar repeatEndDate = repeatToDate.getObj();
		if (repeatEndDate == null || isRepeatForever()) {
			repeatEndDate = (GregorianCalendar) DT_Utils.MAX_DATE_GREGORIAN.clone();
		}
		// take the earlier of the repeat ending date and the ending date (these are the upper and lower bounds of the end date)
		if (repeatEndDate.after(endDate) ) {
			repeatEndDate = endDate;
		}
		// Nothing is produced when the range misses the repeat window or the owner has no start
		// time.
		if (repeatEndDate != null && repeatFromDate.getObj() != null &&
				DT_Utils.compare_date(newStartDate, repeatEndDate) <= 0 && 
				DT_Utils.compare_date(endDate, repeatFromDate.getObj()) >= 0 &&
				entryStart != null)
		{
			int numberEntries = 0;
			// Loop through each day in the time frame
			while (DT_Utils.compare_date(newStartDate, endDate) <= 0 && numberEntries <= numberOfDays) { 
				// Add this date to the list if its a valid day.
				if (isRepeatOnDay(newStartDate, repeatEndDate))	{
					if (!isExceptionDate(newStartDate, exceptions)) {
						GregorianCalendar rpStart = (GregorianCalendar) newStartDate.clone();
						// Each occurrence takes the hour and minute of the owner's start, and its
						// end is that time plus the owner's duration.
						rpStart.set(Calendar.HOUR_OF_DAY, entryStart.get(Calendar.HOUR_OF_DAY));
						rpStart.set(Calendar.MINUTE, entryStart.get(Calendar.MINUTE));
						GregorianCalendar rpEnd = (GregorianCalendar) rpStart.clone();
						rpEnd.add(Calendar.MINUTE, getDurationInMin());
						com.miberex.daisho.core.utils.Pair<GregorianCalendar, GregorianCalendar> newRepeat = new 
							com.miberex.daisho.core.utils.Pair<GregorianCalendar, GregorianCalendar>(rpStart, rpEnd);
						dates.add(newRepeat);				
						numberEntries++;
					}
				}
				// Every calendar day in the range is tested one by one, so the cost grows with the
				// length of the range, not with the number of hits.
				newStartDate.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return dates;
	}
	
	private boolean isExceptionDate(GregorianCalendar date, List<DO_DaishoObject> listOfExceptions) {
		boolean ret = false;
		if (listOfExceptions == null) {
			return ret;
		}
		for (DO_DaishoObject item : listOfExceptions) {
			IRepeatedObject repeatException = (IRepeatedObject) item;
			DO_DaishoObject mainRepeatObj = (DO_DaishoObject) repeatException.getMainRepeatObj();
			if (this.do_object != null && mainRepeatObj != null) {
				// The date could be held with the time set, this would throw off the comparison.
				GregorianCalendar compareDate = new GregorianCalendar();
				// Goes through a fresh calendar so that compare_date compares the exception by
				// date, not by time of day.
				compareDate.setTimeInMillis(repeatException.getDateOfException().getTime());
				// An exception counts only for this series: same date and a main-object key equal
				// to this object's key.
				if (DT_Utils.compare_date(date, compareDate) == 0 && this.do_object.getPrimaryKey().equals(mainRepeatObj.getPrimaryKey())) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true if the object represented by the repeat pattern will be active on the specified date.
	 * 
	 * @param date
	 * @return true for active dates, false for inactive dates.
	 */
	public boolean isRepeatOnDay(GregorianCalendar date, GregorianCalendar endDate) {
		boolean ret = false;
		// The date is checked against the from-date and the given end date before the cycle type
		// is consulted.
		if (DT_Utils.compare_date(date, repeatFromDate.getObj()) >= 0 && DT_Utils.compare_date(date, endDate) <= 0) { // in some range
			// See if the cycle is matched.
			if (rptType.getInt() == E_RepeatType.DAILY.getID()) {
				ret = isRepeatOnDayDaily(date);
			} else if (rptType.getInt() == E_RepeatType.WEEKLY.getID()) {
				ret = isRepeatOnDayWeekly(date);
			} else if (rptType.getInt() == E_RepeatType.MONTHLY.getID()) {
				ret = isRepeatOnDayMonthly(date);
			} else if (rptType.getInt() == E_RepeatType.ANNUALLY.getID()) {
				ret = isRepeatOnDayAnnually(date);
			}
		}
		return ret;
	}

	// Returns true if the object is active on the date specified for the daily repeat interval
	private boolean isRepeatOnDayDaily(GregorianCalendar date) {
		if (this.isDailyRepeatWorkDay()) {
			return !DT_Utils.isOnWeekend(date);
		} else {
			// Daily interval test: the day offset from the start must be a multiple of the
			// interval. Example: interval 3 hits offsets 0, 3, 6 and so on.
			int daydiff = DT_Utils.date_diff(Calendar.DAY_OF_YEAR, date, repeatFromDate.getObj());
			int interval = rptInterval.getInt();
			if (interval == 0)  return false;  // This should never happen, but if it does, not repeats!
			if ((daydiff/interval) * interval == daydiff) {
				return true;
			} 
		}
		return false;
	}

	// Returns true if the object is active on the date specified for the weekly repeat interval
	private boolean isRepeatOnDayWeekly(GregorianCalendar date) {
		if (isRepeatThisWeek(date) && isRepeatOnDayOfWeek(date)) {
			return true;
		}
		return false;
	}

	private boolean isRepeatThisWeek(GregorianCalendar date) {
		GregorianCalendar repeatFromDate = this.getRptFromDT().getObj();
		// Get number of weeks (Monday to Sunday) past from start of repeat
		long weekOffset = DT_Utils.date_diff(Calendar.WEEK_OF_YEAR, date, repeatFromDate);
		
		// Get Interval
		int weeklyInterval = this.getRptInterval().getInt();

		// Requires a non-zero interval, because a zero interval throws ArithmeticException here.
		long modulus = weekOffset % weeklyInterval;
		
		if (modulus == 0) {
			return true;
		}
		else {
			return false;
		}		

	}

	private boolean isRepeatOnDayOfWeek(GregorianCalendar date) {
		int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.SUNDAY);
			
		case Calendar.MONDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.MONDAY);

		case Calendar.TUESDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.TUESDAY);

		case Calendar.WEDNESDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.WEDNESDAY);

		case Calendar.THURSDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.THURSDAY);

		case Calendar.FRIDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.FRIDAY);

		case Calendar.SATURDAY:
			return matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek.SATURDAY);

		default:
			return false;
		}

	}

	private boolean matchesDayOfWeek(E_DaishoCalendar_DaysOfWeek dayOfWeek) {
		int weekPattern = getRptWeekPat();
		int bitwiseAndResult =  weekPattern & dayOfWeek.code();
		if (bitwiseAndResult != 0) {
			return true;
		}
		return false;
	}
	
	// Returns true if the object is active on the date specified for the monthly repeat interval
	private boolean isRepeatOnDayMonthly(GregorianCalendar date) {
		boolean ret = false;
		int monthdiff, monthInterval;
		monthdiff = DT_Utils.date_diff(java.util.Calendar.MONTH, date, getRptFromDT().getObj());
		monthInterval = getRptInterval().getInt();
		if ((monthdiff/monthInterval) * monthInterval == monthdiff) {
			if (isMonthlyRptDayOfMonth()) {
				// A pattern day past the month's length falls on the last day. Example: day 31 in
				// April matches 30 April.
				if (date.get(Calendar.DAY_OF_MONTH) == getMonthlyPattern_DayOfMonth() ||  // We match the day of the month, or
						(getMonthlyPattern_DayOfMonth() > date.getActualMaximum(Calendar.DAY_OF_MONTH) && date.get(Calendar.DAY_OF_MONTH) == date.getActualMaximum(Calendar.DAY_OF_MONTH))) {
					// repeat is past the end of the month, and we are on the last day of the month
					ret = true;
				} 
			} else if (isMonthlyRptDayOfWeek()) {
				GregorianCalendar temp = (GregorianCalendar) date.clone();
				temp.set(Calendar.DAY_OF_WEEK, getMonthlyPattern_DayOfWeek());
				int instance = getMonthlyPattern_OccuranceOfDay();
				// The nth weekday is built in the same month as the date, and the date matches
				// only if it falls on that weekday.
				temp.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
				if (date.get(Calendar.DAY_OF_MONTH) == temp.get(Calendar.DAY_OF_MONTH)) {
					ret = true;
				}
			}
		} 
		return ret;
	}
	
	// Returns true if the object is active on the date specified for the annual repeat
	private boolean isRepeatOnDayAnnually(GregorianCalendar date) {
		boolean ret = false;
		if (isAnnualRptDate()) {
			// Compares the month with Calendar.MONTH, so the stored month is zero-based.
			if (date.get(Calendar.DAY_OF_MONTH) == getAnnualDate_DayOfMonth() && date.get(Calendar.MONTH) == getAnnualDate_Month()) {
				ret = true;
			}
		} else if (isAnnualRptDay()) {
			GregorianCalendar temp = (GregorianCalendar) date.clone();
			temp.set(Calendar.DAY_OF_WEEK, getAnnualDay_DayOfWeek());
			temp.set(Calendar.MONTH, getAnnualDay_Month());
			int instance = getAnnualDay_Occur();
			temp.set(Calendar.DAY_OF_WEEK_IN_MONTH, instance < 5 ? instance : -1); // For the fifth occurace, make it -1 and the last will be the right date.
			if (date.get(Calendar.DAY_OF_MONTH) == temp.get(Calendar.DAY_OF_MONTH) && date.get(Calendar.MONTH) == temp.get(Calendar.MONTH)) {
				ret = true;				
			}
		}
		
		return ret;
	}

	@Override
	public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
		// A fresh entry is built for the new owner, and the values are copied over. The dates
		// are cloned so the two entries do not share a calendar.
		DA_RepeatEntry ret = new DA_RepeatEntry(object, (DA_RepeatEntryType) attrType, relationship);
		ret.markAsRepeat(bIsRepeat.getBoolean());
		ret.rptMainType.set(rptMainType.getInt());
		GregorianCalendar endDt = repeatFromDate.getObj();
		if (endDt != null)  
			ret.repeatFromDate.set((GregorianCalendar) endDt.clone());
		GregorianCalendar toDt = repeatToDate.getObj();
		if (toDt != null)
			ret.repeatToDate.set((GregorianCalendar) toDt.clone());
		ret.rptN_Times.set(rptN_Times.getInt()); 
		ret.rptType.set(rptType.getInt());  // Daily, Weekly, Monthly, Yearly.  see E_RepeatType above for valid values
		ret.rptInterval.set(rptInterval.getInt());   // [-1 ” Every Weekday]
		ret.rptPattern.set(rptPattern.get());
		// The exception date and the main series key are copied only when this entry is itself an
		// exception.
		if (this.isRepeatException()) {
			ret.rptDateOfException.set((java.util.Date) rptDateOfException.getDate().clone());
			ret.rptMainSeries.set(rptMainSeries.getKey());
		}
		return ret;
	}

	public void markAsRepeat(boolean flag) {
		bIsRepeat.set(flag);
	}

	public Date getRptDateOfException() {
		return rptDateOfException.getDate();
	}

	public void setRptDateOfException(Date date) {
		rptDateOfException.set(date);
		modified = true;
	}

	public DA_ForeignKey getRptMainSeries() {
		return rptMainSeries;
	}

	public void setRptMainSeries(PrimaryKey key) {
		rptMainSeries.set(key);
		modified = true;
	}
	
	public boolean isRepeatException() {
		// Having an exception date set is what makes an entry an exception to a series.
		if (rptDateOfException.getDate() != null) {
			return true;
		}
		return false;
	}

	public void markAsDeleted() {
		// The deletion marker is kept in the limit-type column and replaces whatever limit was
		// set.
		rptMainType.set(E_RepeatLimitType.DELETED_EXCEPTION.id);
	}

	public boolean isMarkedDeleted() {
		if (rptMainType.getInt() == E_RepeatLimitType.DELETED_EXCEPTION.id) {
			return true;
		} 
		return false;
	}

	public IRepeatedObject newRepeatException(Date exceptDate) {
		IRepeatedObject ret = null;

		// The copy becomes the exception. It points back to this object through the main series
		// key and takes the exception date.
		ret = (IRepeatedObject) do_object.copy();  // Copy the object, so we can modify it without effecting the original
		DA_RepeatEntry repeat = ret.getRepeat();
		repeat.setRptDateOfException(exceptDate);
		repeat.setRptMainSeries(do_object.getPrimaryKey());
		repeat.markAsRepeat(true);
	
		return ret;
	}


	public boolean isRepeatPatternModified() {
		return isRepeatPatternModified;
	}


	public void setRepeatPatternModified(boolean isRepeatPatternModified) {
		this.isRepeatPatternModified = isRepeatPatternModified;
		modified = true;
	}

	public boolean isRepeatForever() {
		if (this.rptMainType.getInt() == E_RepeatLimitType.SET_TO_FOREVER.getID()) {
			return true;
		} 
		return false;
	}


	@Override
	public boolean isModified() {
		// Modified when any one sub-attribute is modified. The modified field set by the setters
		// is not consulted here.
		if (!bIsRepeat.isModified() 
			&& !rptMainType.isModified()
			&& !repeatFromDate.isModified()
			&& !repeatToDate.isModified()
			&& !rptN_Times.isModified() 
			&& !rptType.isModified()
			&& !rptInterval.isModified() 
			&& !rptPattern.isModified()
			&& !rptDateOfException.isModified()
			&& !repeatExceptions.isModified()
			&& !rptMainSeries.isModified()
			) { 		
			return false;
		}
		return true;
	}


	public void clearRepeatRules() {
		// Resets to "no repeat". The count and interval are set to -1, and both dates and the
		// pattern are cleared.
		bIsRepeat.set(false);
		rptMainType.set(0);
		rptType.set(0);
		rptN_Times.set(-1);
		rptInterval.set(-1);
		repeatFromDate.set(null);
		repeatToDate.set(null);
		rptPattern.set("");
	}


	@Override
	public void backupCurrentValues() {
		bIsRepeat.backupCurrentValues();
		rptMainType.backupCurrentValues();
		repeatFromDate.backupCurrentValues();
		repeatToDate.backupCurrentValues();
		rptN_Times.backupCurrentValues(); 
		rptType.backupCurrentValues();
		rptInterval.backupCurrentValues();
		rptPattern.backupCurrentValues();
		rptDateOfException.backupCurrentValues();
		rptMainSeries.backupCurrentValues();
		repeatExceptions.backupCurrentValues();
	}


	@Override
	public void restoreValuesFromBackup() {
		bIsRepeat.restoreValuesFromBackup();
		rptMainType.restoreValuesFromBackup();
		repeatFromDate.restoreValuesFromBackup();
		repeatToDate.restoreValuesFromBackup();
		rptN_Times.restoreValuesFromBackup();
		rptType.restoreValuesFromBackup();
		rptInterval.restoreValuesFromBackup();
		rptPattern.restoreValuesFromBackup();
		rptDateOfException.restoreValuesFromBackup();
		rptMainSeries.restoreValuesFromBackup();
		repeatExceptions.restoreValuesFromBackup();
	}


	/**
	 * True when at most one occurrence lies between the from-date and the to-date. The date passed
	 * in is not used in the count.
	 */
	public boolean isLastRepeat(Date exceptDate) {
		GregorianCalendar start = new GregorianCalendar();
		start.setTime(exceptDate);
		GregorianCalendar rptTo = this.getRptToDT().getObj();
		if (rptTo == null) {  // If RPT to is blank, calculate the end date of the repeat.
			rptTo = calcEndDate();
		}
		List<Pair<GregorianCalendar, GregorianCalendar>> list = getRepeatDT(this.getRptFromDT().getObj(), rptTo);
		if (list.size() <= 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DO_DaishoObject object = getDO_DaishoObject();
		// The sub-attributes are cloned one by one so that the copy does not share them with this
		// entry.
		DA_RepeatEntry clone = (DA_RepeatEntry) super.clone();
		clone.bIsRepeat = (DA_Boolean) bIsRepeat.cloneAttr(object);
		clone.rptMainType = (DA_Int) rptMainType.cloneAttr(object);
		clone.repeatFromDate = (DA_DateTime) repeatFromDate.cloneAttr(object);
		clone.repeatToDate = (DA_DateTime) repeatToDate.cloneAttr(object);
		clone.rptN_Times = (DA_Int) rptN_Times.cloneAttr(object); 
		clone.rptType = (DA_Int) rptType.cloneAttr(object);  // Daily, Weekly, Monthly, Yearly.  see E_RepeatType above for valid values
		clone.rptInterval = (DA_Int) rptInterval.cloneAttr(object);   // [-1 ” Every Weekday]
		clone.rptPattern = (DA_String) rptPattern.cloneAttr(object);
		clone.rptDateOfException = (DA_Date) rptDateOfException.cloneAttr(object);
		clone.repeatExceptions = (DA_RepeatExceptions) repeatExceptions.cloneAttr(object);
		clone.rptMainSeries = (DA_ForeignKey) rptMainSeries.cloneAttr(object);
		return clone;		
	}

	/**
	 * The exception list of a repeat. Exceptions are fetched through the owner type's handler.
	 */
	private class DA_RepeatExceptions extends DA_RelatedList {
		private DO_DaishoObject daishoObj;
		private final DH_DaishoObjectHandler handler;
		
		public DA_RepeatExceptions(DO_DaishoObject object,
				DA_DaishoAttrType attrType, RelationshipDef relationship) {
			super(object, attrType, relationship);
			this.daishoObj = object;
			this.handler = object.getObjectType().getHandler();
		}

		public List<DO_DaishoObject> getExceptions(GregorianCalendar start_date, GregorianCalendar end_date) {
			// Only an action handler can supply exceptions. Any other handler type yields null.
			if (handler instanceof DH_Action_Handler) {
				return ((DH_Action_Handler) handler).getExceptions(start_date, end_date);
			}
			return null;
		}

		@Override
		public DA_DaishoAttr cloneAttr(DO_DaishoObject object) {
			// The clone is bound to this list's owner, not to the object passed in.
			return new DA_RepeatExceptions(this.daishoObj, this.attrType, DA_RepeatEntry.this.relationship);
		}

	}

	
}

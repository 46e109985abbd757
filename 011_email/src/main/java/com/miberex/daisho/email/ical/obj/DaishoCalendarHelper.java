/*
 * Static conversions from ical4j values to the application's codes and dates. Priority, role and
 * participation status become integer codes, mailto URIs become bare lower-case addresses, and
 * ical4j dates become GregorianCalendar values. The class also takes the first element from rule
 * lists and moves an end date so that it follows a replacement start.
 */
package com.miberex.daisho.email.ical.obj;

import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalRole;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.property.Priority;

public class DaishoCalendarHelper {

	private static final String ZERO_WHITE_SPACE_OR_MORE = "[ \t\n\f\r]*"; //$NON-NLS-1$

	/**
	 * Matches the mailto scheme with any whitespace after the colon; it is applied after
	 * lower-casing, so only the lower-case form needs to match.
	 */
	public static final String MAIL_TO = "mailto:" + ZERO_WHITE_SPACE_OR_MORE; //$NON-NLS-1$

	/**
	 * Example: level 2 gives HIGH, 5 gives NORMAL and 8 gives LOW; UNDEFINED gives NORMAL before
	 * the ranges are checked.
	 */
	public static int iCal2DaishoPriorityAdapter(Priority prio) {
		if(!prio.equals(Priority.UNDEFINED)){
			if(prio.getLevel() < 4){
				return E_ActionPriority.HIGH.code;
			}
			else if(prio.getLevel() < 7){
				return E_ActionPriority.NORMAL.code;
			}
			else{
				return E_ActionPriority.LOW.code;
			}
		}
		else{
			return E_ActionPriority.NORMAL.code;
		}
	}

	/**
	 * An empty role and the required-participant role both give REQ_PARTICIPANT; any other
	 * unrecognised non-empty role counts as NON_PARTICIPANT.
	 */
	public static int iCal2DaishoRoleAdapter(String attendeeRole) {
		if (!attendeeRole.isEmpty()) {			
			if(attendeeRole.equals(Role.REQ_PARTICIPANT.getValue())){
				return E_ICalRole.REQ_PARTICIPANT.getCode();
			}
			else if(attendeeRole.equals(Role.OPT_PARTICIPANT.getValue())){
				return E_ICalRole.OPT_PARTICIPANT.getCode();
			}
			else if(attendeeRole.equals(Role.CHAIR.getValue())){
				return E_ICalRole.CHAIR.getCode();
			}
			else{
				return E_ICalRole.NON_PARTICIPANT.getCode();
			}
		}
		return E_ICalRole.REQ_PARTICIPANT.getCode();
	}

	public static String iCal2DaishoEmailAddressAdapter(String iCalMail) {
		return iCalMail.toLowerCase().replaceAll(MAIL_TO, ""); //$NON-NLS-1$
	}

	/**
	 * A DateTime and a plain Date both supply epoch milliseconds; for a plain Date the cast fails,
	 * and that failure sends it to the second branch. The result carries the default zone of a new
	 * GregorianCalendar.
	 */
	public static GregorianCalendar getGregorianDate(Date dateProp, TimeZone tZone) {

		DateTime dTime = null;
		Date date = null;
		
		GregorianCalendar start = new GregorianCalendar();
		
		try{
			dTime = (DateTime) dateProp;
			start.setTimeInMillis(dTime.getTime());
		}catch (Exception e) {
			date = dateProp;
			start.setTimeInMillis(date.getTime());
		}

		return start;
	}

	/**
	 * Returns null for a null or empty list, so callers can tell an absent rule part from a value.
	 */
	public static Integer getFirstElementOfNumList(NumberList list) {
		if(list != null && list.size() > 0)
			return (Integer) list.get(0);
		
		return null;
	}
	
	public static String getFirstElementOfWeekDayList(WeekDayList list){
		if(list != null && list.size() > 0)
			return ((WeekDay) list.get(0)).getDay();
		
		return null;		
	}

	public static int iCal2DaishoPStatAdapter(String attendeeRSVP) {
		
		if (!attendeeRSVP.isEmpty()) {
			if(PartStat.ACCEPTED.getValue().equals(attendeeRSVP)){
				return E_ICalInvitation.ACCEPTED.getCode();
			}
			else if(PartStat.DECLINED.getValue().equals(attendeeRSVP)){
				return E_ICalInvitation.DECLINED.getCode();
			}
			else{
				return E_ICalInvitation.TENTATIVE.getCode();
			}
		}
		return E_ICalInvitation.TENTATIVE.getCode();
	}
	
	/**
	 * Keeps the event's original length: start 10:00, end 11:30 and replacement 14:00 give 15:30.
	 * The replacement is cloned so that the caller's object is left unchanged.
	 */
	public static GregorianCalendar getNewEndDate(GregorianCalendar start, GregorianCalendar end, GregorianCalendar replacement){
		GregorianCalendar newEnd = (GregorianCalendar)replacement.clone();
		
		long differenceMillis = end.getTimeInMillis() - start.getTimeInMillis();
		newEnd.setTimeInMillis(newEnd.getTimeInMillis() + differenceMillis);
		
		return newEnd;
	}

}

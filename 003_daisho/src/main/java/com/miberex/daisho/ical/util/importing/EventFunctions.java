/*
 * Reads values out of an ical4j VEvent for import: its end as an ical4j Date or GregorianCalendar,
 * its alarm as a DO_Alarm, and whether it is an all-day entry or a meeting. VALARM components are
 * converted by AlarmFunctions, and a vCal AALARM property is converted by AAlarmFunctions.
 */
package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.vcal4j.property.AAlarm;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DtEnd;

public class EventFunctions {

	private static final String ALLDAY = "X-FUNAMBOL-ALLDAY";
	
	
	/**
	 * getEnd
	 * Returns the end date of Event e
	 * as a GregorianCalendar
	 * @param e
	 * @return GregorianCalendar of Event end date
	 */
	public static GregorianCalendar getEnd(VEvent e) {
		Date temp = getEndDateTime(e);
		return DateFunctions.toGregorian(temp);
	}
	
	/**
	 * getEndDateTime
	 * Returns the end date of Event e
	 * as an iCal4j Date.
	 * @param e
	 * @return Date of Event end date
	 */
	public static Date getEndDateTime(VEvent e) {
		// Passing true lets ical4j derive the end from DTSTART plus DURATION when there is no
		// DTEND; with neither, the result is null.
		DtEnd end = e.getEndDate(true);
		if (end != null) {
			return end.getDate();  
		} else {
			return null;
		}
	}	
	
	public static DO_Alarm getAlarm(VEvent e) {
	
		ComponentList list = e.getAlarms();
		
		// Only the first VALARM is converted. The AALARM property is read only when the event has
		// no VALARM, so a VALARM always wins.
		if(!list.isEmpty()) {
			VAlarm a = (VAlarm)list.get(0);
			return AlarmFunctions.toAlarm(a,e);
		}
		else {
			AAlarm a = (AAlarm)e.getProperty("AALARM");

			if(a != null)
				return AAlarmFunctions.toAlarm(a,e);
			else
				return null;
		}
	}
	
	@Deprecated
	public static List<DO_Alarm> getAlarms(VEvent e) {
		
		List<DO_Alarm> list = new ArrayList<DO_Alarm>();
		
		if(e != null) {
			ComponentList comp = e.getAlarms();
			Iterator iter = comp.iterator();
			DO_Alarm temp;
			while(iter.hasNext()) {
				temp = AlarmFunctions.toAlarm((VAlarm)iter.next(),e);
				list.add(temp);
			}
		}		
		return list;
	}
	
	public static E_Action_Entry_Type getEntryType(VEvent e) {
		String allDay = CalComponentFunctions.getEventPropertyValue(e,EventFunctions.ALLDAY);
		
		// Only the exact value "1" marks an all-day event; an empty value, "0" or "true" all give
		// MEETING.
		if(!allDay.isEmpty() && allDay.equals("1"))
			return E_Action_Entry_Type.DAY_EVENT;
		else
			return E_Action_Entry_Type.MEETING;
	}
}

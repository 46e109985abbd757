package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.vcal4j.property.AAlarm;

import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VEvent;

/**
 * Contains utility functions to allow easier access to adapted iCAL objects.
 *
 */
public class AAlarmFunctions {

	/**
	 * Converts the representation.
	 * 
	 * @param event the vEvent containing the alarm.
	 * 
	 * @return the DO_Alarm representation of the iCAL alarm.
	 */
	public static DO_Alarm toAlarm(AAlarm alarm, VEvent event){
		
		// A null alarm yields null rather than an empty DO_Alarm, so callers must handle a missing
		// alarm.
		if (alarm != null){
			DO_Alarm doAlarm = new DO_Alarm();
			
			doAlarm.setTime(getStartTime(alarm));
			doAlarm.setMinutesBefore(getMinutesBefore(alarm, event));
			// AAlarm carries no action to inspect, so alarms from this path are never marked
			// silent.
			doAlarm.setSilent(false);
			return doAlarm;
		}
		return null;
	}
	
	/*
	 * Gets the start time.
	 */
	public static GregorianCalendar getStartTime(AAlarm alarm) {
		
		DateTime dt = alarm.getDateTime();
		return DateFunctions.toGregorian(dt);

	}
	
	/*
	 * Get the number of minutes before.
	 */
	public static int getMinutesBefore(AAlarm alarm, VEvent event) {
		
		Date date = CalComponentFunctions.getStartDateTime(event);
		DateTime dt = alarm.getDateTime();
		// The result is truncated toward zero to whole minutes, so 90 seconds gives 1 and partial
		// minutes are dropped.
		long offset = DateFunctions.differenceInMillis(dt, date);
		// The int cast is only exact while the offset stays below about 4,085 years of minutes.
		return (int)(offset / 60000);
		
	}
}

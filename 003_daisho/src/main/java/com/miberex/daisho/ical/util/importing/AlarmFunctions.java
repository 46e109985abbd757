package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.ical.util.DateFunctions;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Related;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Trigger;

/**
 * Contains utility functions to allow easier access to adapted iCAL objects.
 *
 */
public class AlarmFunctions {

	/**
	 * Converts the iCAL representation.
	 * 
	 * @param event the vEvent containing the alarm.
	 * 
	 * @return the DO_Alarm representation of the iCAL alarm.
	 */
	public static DO_Alarm toAlarm(VAlarm alarm, VEvent event){
		
		if (alarm != null){
			DO_Alarm doAlarm = new DO_Alarm();
			
			doAlarm.setTime(getStartTime(alarm, event));
			doAlarm.setMinutesBefore(getMinutesBefore(alarm, event));
			doAlarm.setSilent(isSilent(alarm));
			
			return doAlarm;
		}
		return null;
	}
	
	/*
	 * Gets the start time from the alarm.
	 */
	public static GregorianCalendar getStartTime(VAlarm alarm, VEvent event) {
		
		// A trigger is either an absolute DATE-TIME or a duration relative to the event start or
		// end.
		Trigger trigger = alarm.getTrigger();
		
		if (isAbsolute(trigger)) {
			DateTime dt = trigger.getDateTime();
			return DateFunctions.toGregorian(dt);
		}
		else {
			GregorianCalendar gc;
			if (isRelativeToEnd(trigger)) {
				// The duration is applied to the event end when RELATED=END, otherwise to the
				// start.
				gc = EventFunctions.getEnd(event);
			}
			else {
				gc = CalComponentFunctions.getStart(event);
			}
			
			// A negative trigger duration moves the alarm earlier, e.g. -PT15M gives -900000 ms
			// and subtracts 900 seconds.
			long offset = getDurationInMillis(trigger);
			// Durations have whole-second granularity; seconds keep long offsets within int range.
			gc.add(Calendar.SECOND, (int)(offset / 1000));
			
			return gc;
		}
	}
	
	/*
	 * Get the number of minutes before event that alarm is set.
	 */
	public static int getMinutesBefore(VAlarm alarm, VEvent event) {
		
		Trigger trigger = alarm.getTrigger();
		long offset = 0;
		
		if (isAbsolute(trigger)) {
			Date date = CalComponentFunctions.getStartDateTime(event);
			DateTime dt = trigger.getDateTime();
			offset = DateFunctions.differenceInMillis(dt, date);
		}
		else {
			// The sign is flipped so that a trigger before the event counts as positive minutes
			// before, e.g. -PT15M gives 15.
			offset = getDurationInMillis(trigger) * -1;
			if (isRelativeToEnd(trigger)) {
				Date start = CalComponentFunctions.getStartDateTime(event);
				Date end = EventFunctions.getEndDateTime(event);
				// The event length is subtracted so that an end-relative offset becomes minutes
				// before the start, e.g. a one-hour event with trigger -PT15M on END gives 15 - 60
				// = -45.
				long difference = DateFunctions.differenceInMillis(start, end);
				offset -= difference;
			}
		}
		
		// Division truncates toward zero, so sub-minute parts are dropped in either direction.
		return (int)(offset / 60000);
		
	}
	
	/* 
	 * Is the alarm silent?
	 */
	public static boolean isSilent(VAlarm alarm) {
		Action action = alarm.getAction();
		if (action != null) {
			// Only an AUDIO action counts as audible; DISPLAY, EMAIL and any other value are
			// silent.
			return !action.equals(Action.AUDIO);
		}
		// No action specified: treated as silent.
		return true;
	}
	
	/* 
	 * Gets the trigger duration in milliseconds (negative if before).
	 */
	public static long getDurationInMillis(Trigger trigger) {
		Dur duration = trigger.getDuration();
		if (duration != null) {
			// Each unit is widened to long before multiplying, so large week or day counts cannot
			// overflow int.
			long millis = (duration.getWeeks() * 7L * 24 * 60 * 60 * 1000);
			millis += (duration.getDays() * 24L * 60 * 60 * 1000);
			millis += (duration.getHours() * 60L * 60 * 1000);
			millis += (duration.getMinutes() * 60L * 1000);
			millis += (duration.getSeconds() * 1000L);
			
			// Dur keeps its fields unsigned and reports the sign separately, so the sign is
			// applied once at the end.
			if (duration.isNegative()) {
				millis = -millis;
			}
			
			return millis;
		}
		else {
			// A trigger with no duration, such as an absolute one, contributes zero offset.
			return 0;
		}
		
	}
	
	/*
	 * Is the time associated with the trigger absolute?
	 */
	public static boolean isAbsolute(Trigger trigger) {
		
		@SuppressWarnings("unchecked")
		Parameter parameter = trigger.getParameter(Parameter.VALUE);
		if (parameter != null) {
			// Only VALUE=DATE-TIME marks an absolute trigger; with no VALUE parameter the trigger
			// is treated as a duration.
			if (parameter.getValue().equals(Value.DATE_TIME.getValue())) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Work out whether the alarm time is relative to the start or end of the event.
	 */
	public static boolean isRelativeToEnd(Trigger trigger) {
		@SuppressWarnings("unchecked")
		Parameter parameter = trigger.getParameter(Parameter.RELATED);
		if (parameter != null) {
			// With no RELATED parameter the trigger is relative to the start.
			if (parameter.getValue().equals(Related.END.getValue())) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Turns an action's first alarm into a vCalendar AALARM. The alarm is set at the action's start
 * minus the alarm's lead time, or null is returned when there is nothing to build.
 */
package com.miberex.daisho.vcal.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.vcal4j.property.AAlarm;

import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.DateTime;

public class VCalAlarmBuilder {
	
	public AAlarm getAAlarm( DO_Action action ) {
		if( action != null ) {
			DO_Alarm alarm = action.getFirstAlarm();
			if( alarm != null ) {
				int minutes = alarm.getMinutesBefore();
				GregorianCalendar startTime = action.getStart();
				// For example, a 10:00 start with 15 minutes before gives 09:45.
				startTime.add( GregorianCalendar.MINUTE, -minutes );
				DateTime alarmStart = DateFunctions.toDateTime(startTime);
				return new AAlarm( alarmStart, 0 );
			}
		}
		return null;
	}

}

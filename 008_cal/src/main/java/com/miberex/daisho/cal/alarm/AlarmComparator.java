/*
 * Orders alarms by the moment they fire, which is the alarm time minus its minutes-before lead; an
 * alarm at 10:00 with a 15 minute lead fires at 9:45 and sorts before one at 9:50 with no lead.
 */
package com.miberex.daisho.cal.alarm;

import com.miberex.daisho.core.business.obj.DO_Alarm;

import java.util.Comparator;

public class AlarmComparator implements Comparator<DO_Alarm> {
	@Override
	public int compare(DO_Alarm alarm1, DO_Alarm alarm2) {
		long alarm1MillisBefore = alarm1.getMinutesBefore() * 60 * 1000;
		long alarm1Time = alarm1.getTime().getTimeInMillis() - alarm1MillisBefore;

		long alarm2MillisBefore = alarm2.getMinutesBefore() * 60 * 1000;
		long alarm2Time = alarm2.getTime().getTimeInMillis() - alarm2MillisBefore;

		Long diff = alarm1Time - alarm2Time;

		return Long.signum(diff);
	}
}

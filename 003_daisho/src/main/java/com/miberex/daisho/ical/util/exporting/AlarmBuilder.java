/*
 * Turns the first alarm of an action into an ical4j VAlarm whose trigger is an absolute UTC
 * date-time: the action start minus the alarm's lead time in minutes. Silent alarms become DISPLAY
 * alarms that carry the action's description text, and all others become AUDIO alarms.
 */
package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.builder.IAlarmBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Description;

/**
 * Builder for alarms
 */
public class AlarmBuilder implements IAlarmBuilder {

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.IAlarmBuilder#getVAlarm(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public VAlarm getVAlarm(DO_Action action) {
        // A null action, or an action without a first alarm, yields null, so callers must be able
        // to handle a missing alarm.
        if (action != null) {
            DO_Alarm alarm = action.getFirstAlarm();
            if (alarm != null) {
                // Example: a start of 10:00 with 15 minutes before gives a trigger at 09:45; the
                // subtraction is applied to the calendar object that getStart returned.
                int minutes = alarm.getMinutesBefore();
                GregorianCalendar startTime = action.getStart();
                startTime.add(Calendar.MINUTE, -minutes); // trigger time:
                // start time
                // minus X
                // minutes
                DateTime alarmStart = DateFunctions.toDateTime(startTime);
                // The trigger is marked UTC so that it is written as an absolute instant rather
                // than a floating local time.
                alarmStart.setUtc(true);
                VAlarm vAlarm = new VAlarm(alarmStart);
                if (alarm.isSilent()) {
                    // add description for display-alarms
                    Description description = new Description(action.getDesc());
                    vAlarm.getProperties().add(Action.DISPLAY);
                    vAlarm.getProperties().add(description);
                } else {
                    vAlarm.getProperties().add(Action.AUDIO);
                    // NO duration or repeat!
                }
                return vAlarm;
            }
        }
        return null;
    }
}

/*
 * Specializes the shared action-to-calendar conversion for vCalendar 1.0 output by supplying a
 * component's repeat rule and alarm properties. The rule comes from the component builder passed
 * in, and the alarm from this class's own VCalAlarmBuilder. Each is added to the component only
 * when present.
 */
package com.miberex.daisho.vcal.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.builder.ActionConverter;
import com.miberex.daisho.ical.util.builder.ICalBuilder;
import com.miberex.daisho.ical.util.builder.ICalComponentBuilder;
import com.miberex.daisho.ical.util.builder.IEventBuilder;
import com.miberex.daisho.ical.util.builder.ITodoBuilder;
import com.miberex.vcal4j.model.Recur;
import com.miberex.vcal4j.property.AAlarm;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.XProperty;

public class VCalActionConverter extends ActionConverter {
	
	private final VCalAlarmBuilder alarmBuilder;

	private final ICalComponentBuilder calComponentBuilder;
	
	public VCalActionConverter( ICalBuilder calendarBuilder, IEventBuilder eventBuilder, ITodoBuilder todoBuilder, ICalComponentBuilder calComponentBuilder ) {
		super( null, calendarBuilder, eventBuilder, todoBuilder, calComponentBuilder);
		alarmBuilder = new VCalAlarmBuilder();
		this.calComponentBuilder = calComponentBuilder;
	}

	/**
	 * Writes the RRULE in the vCalendar 1.0 syntax; ical4j's RRULE text is always iCalendar, so
	 * the value goes out as a plain property of that name.
	 */
	public void setRRule( CalendarComponent component, DO_Action action ) {
		// Actions marked as repeat exceptions get no rule at all.
		if( !action.isRepeatException() ) {
			RRule rrule = calComponentBuilder.getRRule(action);
			// Only a vcal4j Recur can produce vCalendar text, so any other recurrence is added
			// unchanged as an iCalendar RRULE.
			if( rrule != null && rrule.getRecur() instanceof Recur ) {
				component.getProperties().add(new XProperty(Property.RRULE, ((Recur) rrule.getRecur()).getVCalValue()));
			}
			else if( rrule != null ) {
				component.getProperties().add(rrule);
			}
		}
	}

	public void setAlarms( CalendarComponent component, DO_Action action ) {
		AAlarm alarm = alarmBuilder.getAAlarm(action);
		// Nothing is added when the action is null or has no first alarm.
		if( alarm != null ) {
			component.getProperties().add(alarm);
		}
	}

}

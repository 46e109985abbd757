/*
 * Turns one DO_Action into an ical4j Calendar that holds a single VTODO or VEVENT. getCalendar
 * adds VERSION and PRODID, then picks the component by entry type. The type-specific setters run
 * first, and setSharedValues then adds the common properties, the alarm and the recurrence, plus
 * the invitation properties when asked. Each value comes from one of five injected builder
 * interfaces. setProperty drops any null result, so a builder marks a property as absent by
 * returning null. The fields are final and set only in the constructor, so no state is kept
 * between calls.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.ical.util.CalendarConverter;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.Due;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;

public class ActionConverter {

    /**
     * Each builder supplies one group of values: the alarm, calendar-level values, event-only
     * properties, to-do-only properties, and properties shared by both component types.
     */
    private final IAlarmBuilder alarmBuilder;
    private final ICalBuilder            calendarBuilder;
    private final IEventBuilder          eventBuilder;
    private final ITodoBuilder           todoBuilder;
    private final ICalComponentBuilder   calComponentBuilder;

    /**
     * The builders are stored as given with no null check, so a missing builder only fails with a
     * NullPointerException when a setter that uses it runs.
     */
    public ActionConverter(IAlarmBuilder alarmBuilder,
            ICalBuilder calendarBuilder,
            IEventBuilder eventBuilder,
            ITodoBuilder todoBuilder,
            ICalComponentBuilder calComponentBuilder) {

        this.alarmBuilder = alarmBuilder;
        this.calendarBuilder = calendarBuilder;
        this.eventBuilder = eventBuilder;
        this.todoBuilder = todoBuilder;
        this.calComponentBuilder = calComponentBuilder;
    }

    /**
     * Builds a calendar without invitation data, so organizer, status, request status and
     * attendees are left out.
     */
    public Calendar getCalendar(DO_Action action, CalendarConverter.Compatibility compatibility) {
        return getCalendar(action, false, compatibility);
    }

    public Calendar getCalendar(DO_Action action, boolean invitation, CalendarConverter.Compatibility compatibility) {
        Calendar calendar = new Calendar();

        setVersion(calendar);
        setProductId(calendar);

        if (action.getEntryType() == E_Action_Entry_Type.TODO) {
            setTodo(calendar, action, invitation, compatibility);
        } else {
            setEvent(calendar, action, invitation, compatibility);
        }

        return calendar;
    }

    public void setVersion(Calendar calendar) {
        Version version = calendarBuilder.getVersion();
        calendar.getProperties().add(version);
    }

    public void setProductId(Calendar calendar) {
        ProdId pid = calendarBuilder.getProductId();
        calendar.getProperties().add(pid);
    }

    /**
     * getCalendar does not call this, so its calendars carry no VTIMEZONE unless a caller adds one
     * here.
     */
    public void setTimezone(Calendar calendar) {
        VTimeZone tz = calendarBuilder.getTimeZone();
        calendar.getComponents().add(tz);
    }

    public void setTodo(Calendar calendar, DO_Action action, boolean invitation, CalendarConverter.Compatibility compatibility) {
        VToDo todo = new VToDo();
        setTodoValues(todo, action, invitation, compatibility);
        calendar.getComponents().add(todo);
    }

    public void setEvent(Calendar calendar, DO_Action action, boolean invitation, CalendarConverter.Compatibility compatibility) {
        VEvent event = new VEvent();
        setEventValues(event, action, invitation, compatibility);
        calendar.getComponents().add(event);
    }

    /**
     * The all-day marker and DTEND are added before the shared properties such as DTSTART.
     */
    public void setEventValues(VEvent event, DO_Action action, boolean invitation, CalendarConverter.Compatibility compatibility) {
        setFunambolAllDay(event, action);

        setDtEnd(event, action);

        setSharedValues(event, action, invitation, compatibility);
    }

    public void setFunambolAllDay(VEvent event, DO_Action action) {
        setProperty(event, eventBuilder.getFunambolAllDay(action));
    }

    public void setDtEnd(VEvent event, DO_Action action) {
        setProperty(event, eventBuilder.getDtEnd(action));
    }

    /**
     * DURATION is only tried when no DUE was added, so a to-do never gets both from this path.
     * COMPLETED and the completion STATUS come after the shared properties. Example: getDue
     * returns null, so getDuration is asked and its result is added if it is not null.
     */
    public void setTodoValues(VToDo todo, DO_Action action, boolean invitation, CalendarConverter.Compatibility compatibility) {
        if (!setDue(todo, action)) {
            setDuration(todo, action);
        }

        setSharedValues(todo, action, invitation, compatibility);
        setCompleted(todo, action);
        setCompletedStatus(todo, action);
    }

    /**
     * Returns whether a DUE was actually added; setTodoValues uses this to decide whether to fall
     * back to DURATION.
     */
    public boolean setDue(VToDo todo, DO_Action action) {
        Due due = todoBuilder.getDue(action);
        if (due != null) {
            setProperty(todo, due);
            return true;
        }

        return false;
    }

    public void setDuration(VToDo todo, DO_Action action) {
        setProperty(todo, todoBuilder.getDuration(action));
    }

    public void setCompleted(VToDo todo, DO_Action action) {
        setProperty(todo, todoBuilder.getCompleted(action));
    }

    public void setCompletedStatus(VToDo todo, DO_Action action) {
        setProperty(todo, todoBuilder.getCompletedStatus(action));
    }

    /**
     * The invitation-only properties come last. Without invitation they are never requested from
     * calComponentBuilder.
     */
    public void setSharedValues(CalendarComponent component, DO_Action action, boolean invitation, CalendarConverter.Compatibility compatibility) {
        setDtStart(component, action);
        setLastMod(component, action);
        setDtStamp(component);
        setDescription(component, action);
        setSummary(component, action);
        setLocation(component, action);
        setPriority(component, action);
        setClassification(component, action);
        setAlarms(component, action);
        setRRule(component, action);
        setExDate(component, action);

        if (invitation) {
            setOrganizer(component, action);
            setStatus(component, action);
            setRequestStatus(component, action);
            setAttendees(component, action);
        }
    }

    /**
     * The alarm goes into the component's own alarm list, not its properties. A null alarm adds
     * nothing, and neither does a component that is neither a VEvent nor a VToDo.
     */
    public void setAlarms(CalendarComponent component, DO_Action action) {
        VAlarm vAlarm = alarmBuilder.getVAlarm(action);

        if (vAlarm != null) {
            if (component instanceof VEvent) {
                VEvent event = (VEvent) component;
                event.getAlarms().add(vAlarm);
            } else if (component instanceof VToDo) {
                VToDo todo = (VToDo) component;
                todo.getAlarms().add(vAlarm);
            }
        }
    }

    public void setClassification(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getClassification(action));
    }

    public void setDescription(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getDescription(action));
    }

    public void setDtStart(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getDtStart(action));
    }

    public void setLastMod(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getLastMod(action));
    }

    public void setLocation(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getLocation(action));
    }

    public void setOrganizer(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getOrganizer(action));
    }

    public void setPriority(CalendarComponent component, DO_Action action) {
        // Asks calendarBuilder for the Version again, so the priority builder gets the same
        // calendar version that setVersion adds.
        setProperty(component, calComponentBuilder.getPriority(action, calendarBuilder.getVersion()));
    }

    /**
     * Adds DTSTAMP only when none is present. If setSharedValues runs twice on the same component,
     * the first stamp is kept and no second one is added.
     */
    public void setDtStamp(CalendarComponent component) {
        if (component.getProperty(Property.DTSTAMP) == null) {
            setProperty(component, calComponentBuilder.getDtStamp());
        }
    }

    public void setSummary(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getSummary(action));
    }

    /**
     * setUid, setUrl, setRDate and setExRule are not part of setSharedValues, so a caller who
     * wants these properties calls them separately.
     */
    public void setUid(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getUid(action));
    }

    public void setUrl(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getUrl(action));
    }

    /**
     * An action flagged as a repeat exception gets no RRULE, but setSharedValues still requests
     * EXDATE for it.
     */
    public void setRRule(CalendarComponent component, DO_Action action) {
        if (!action.isRepeatException()) {
            setProperty(component, calComponentBuilder.getRRule(action));
        }
    }

    public void setRDate(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getRDate(action));
    }

    public void setExRule(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getExRule(action));
    }

    public void setExDate(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getExDate(action));
    }

    public void setStatus(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getStatus(action));
    }

    public void setRequestStatus(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getRequestStatus(action));
    }

    public void setAttendees(CalendarComponent component, DO_Action action) {
        setProperty(component, calComponentBuilder.getAttendees(action));
    }

    /**
     * Null-tolerant add used by every property setter; a null property is skipped instead of being
     * added to the list.
     */
    private void setProperty(Component component, Property property) {
        if (property != null) {
            component.getProperties().add(property);
        }
    }

}

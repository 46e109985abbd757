/*
 * Supplies the event-specific properties of an export: a vendor X- property that flags all-day
 * events, and a DTEND taken from the action's end time in UTC. Both return null when they do not
 * apply.
 */
package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.builder.IEventBuilder;

import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.XProperty;

/**
 * Builder for <code>VEvent</code> objects
 */
public class EventBuilder implements IEventBuilder {

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.IEventBuilder#getFunambolAllDay(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public XProperty getFunambolAllDay(DO_Action action) {
        // Only all-day actions get the flag; all others return null, so nothing is added.
        if (action.isDayEvent()) {
            // property flagging all-day events for funambol
            return new XProperty("X-FUNAMBOL-ALLDAY", "1");
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.IEventBuilder#getDtEnd(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public DtEnd getDtEnd(DO_Action action) {
        // No end time means no DTEND.
        GregorianCalendar end = action.getEnd();
        if (end != null) {
            DateTime date = new DateTime(end.getTime());
            DtEnd dtEnd = new DtEnd(date);
            // Marking it UTC matches getDtStart, so start and end are written in the same form.
            dtEnd.setUtc(true);
            return dtEnd;
        }
        return null;
    }
}

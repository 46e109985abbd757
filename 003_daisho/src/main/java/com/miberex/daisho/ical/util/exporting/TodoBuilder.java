package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.builder.ITodoBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.property.Completed;
import net.fortuna.ical4j.model.property.Due;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.Status;

/**
 * A builder for <code>VTodo</code> objects
 */
public class TodoBuilder implements ITodoBuilder {

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ITodoBuilder#getCompleted(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Completed getCompleted(DO_Action action) {
        // COMPLETED reuses the action's end time; a finished action without an end gets no
        // COMPLETED property.
        if (action.isFinished()) {
            GregorianCalendar end = action.getEnd();
            if (end != null) {
                DateTime dt = DateFunctions.toDateTime(end);
                dt.setUtc(true);
                return new Completed(dt);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ITodoBuilder#getCompletedStatus(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Status getCompletedStatus(DO_Action action) {
        // Only two states are produced: COMPLETED when the action is finished, otherwise
        // IN-PROCESS.
        if (action.isFinished()) {
            return Status.VTODO_COMPLETED;
        }
        return Status.VTODO_IN_PROCESS;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ITodoBuilder#getDue(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Due getDue(DO_Action action) {
        GregorianCalendar gc = action.getDue();
        // The cutoff is midnight on 1 January 3000 in the default time zone, and the test is
        // strict, so exactly that instant is still exported while any later one yields null.
        if (gc != null) {
            // due dates after the year 3000 are not exported
            if (!gc.after(new GregorianCalendar(3000, Calendar.JANUARY, 1))) {
                DateTime dt = DateFunctions.toDateTime(gc);
                dt.setUtc(true);
                return new Due(dt);
            }

        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.ITodoBuilder#getDuration(com.miberex.daisho.core.business.obj.DO_Action)
     */
    @Override
    public Duration getDuration(DO_Action action) {
        // Untimed actions have no DURATION, and timed ones need both a start and an end. Example:
        // a start of 09:00 and an end of 10:30 give a duration of one hour thirty minutes.
        if (!action.isUntimed()) {
            GregorianCalendar gcStart = action.getStart();
            GregorianCalendar gcEnd = action.getEnd();
            DateTime start = DateFunctions.toDateTime(gcStart);
            DateTime end = DateFunctions.toDateTime(gcEnd);
            Dur dur = new Dur(start, end);
            return new Duration(dur);
        }
        return null;
    }
}

package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.ical.util.builder.ActionConverter;
import com.miberex.daisho.ical.util.builder.IAlarmBuilder;
import com.miberex.daisho.ical.util.builder.ICalBuilder;
import com.miberex.daisho.ical.util.builder.ICalComponentBuilder;
import com.miberex.daisho.ical.util.builder.IEventBuilder;
import com.miberex.daisho.ical.util.builder.ITodoBuilder;

import java.io.IOException;
import java.io.Reader;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

/**
 * Facade to convert {@link DO_Action} objects to {@link Calendar} objects and
 * to read {@link Calendar} objects.
 * <p>
 * The mapping itself and all details of it are encapsulated in the builder
 * classes and the remaining classes of the ical4j library.
 */
public class ICalConverter {

    /**
     * These builders are static and shared by every conversion, so they must not keep per-call
     * state.
     */
    private static final IAlarmBuilder alarmBuilder = new AlarmBuilder();
    private static final ICalBuilder calendarBuilder = new CalBuilder();
    private static final IEventBuilder eventBuilder = new EventBuilder();
    private static final ITodoBuilder todoBuilder = new TodoBuilder();
    private static final ICalComponentBuilder calComponentBuilder =
            new CalComponentBuilder();
    private static final ActionConverter converter = new ActionConverter(
            alarmBuilder, calendarBuilder, eventBuilder,
            todoBuilder, calComponentBuilder);
    /**
     * A single ical4j CalendarBuilder is shared by all read calls, which may matter if reads run
     * on several threads.
     */
    private static final CalendarBuilder builder = new CalendarBuilder();

    /**
     * Converts the passed action to a calendar.
     */
    public static Calendar toCalendar(DO_Action action,
            CalendarConverter.Compatibility compatibility) {
        // How the output is shaped is left to ActionConverter and the compatibility mode passed
        // in.
        return converter.getCalendar(action, compatibility);
    }

    /**
     * Parses a calendar from the passed reader.
     */
    public static Calendar read(Reader reader)
            throws IOException, ParserException {
        // Throws ParserException on malformed iCalendar input and IOException on read failures.
        return builder.build(reader);
    }

}

/*
 * Routes actions to and from calendar text by dialect. toCalendar picks the vCalendar or iCalendar
 * exporter, toString serialises an ical4j Calendar, and read picks a reader by a version marker in
 * the raw text. updateAction copies the calendar's event, or its to-do when there is no event,
 * into an action, and getExceptions works on that same component. toAction chains read and
 * updateAction into a new DO_Action and returns either the action with its ParsingError or the
 * caught ParsingException inside a ParsingResult, so callers get no exception from it.
 */
package com.miberex.daisho.ical.util;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.exporting.ICalConverter;
import com.miberex.daisho.ical.util.importing.CalendarFunctions;
import com.miberex.daisho.ical.util.importing.CalendarToAction;
import com.miberex.daisho.ical.util.importing.ExceptionFunctions;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingException;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.vcal.util.exporting.VCalConverter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;

/**
 * Converts actions to and from iCalendar 2.0 / vCalendar 1.0 text.
 */
public class CalendarConverter {

	/** The calendar dialect: iCalendar 2.0 or vCalendar 1.0. */
	public enum Version {
		ICAL, VCAL
	}

	/** Output adjustments for the peer that reads the calendar. */
	public enum Compatibility {
		FUNAMBOL
	}

	/**
	 * Any version other than VCAL, null included, goes to the iCalendar exporter.
	 */
	public static Calendar toCalendar(DO_Action action, Compatibility compatibility, Version version) {
		if (version == Version.VCAL) {
			return VCalConverter.toCalendar(action, compatibility);
		}
		return ICalConverter.toCalendar(action, compatibility);
	}

	public static String toString(Calendar calendar) throws Exception {
		StringWriter writer = new StringWriter();
		// The false argument turns off ical4j's validation, so a calendar is written even when it
		// would not pass that check.
		new CalendarOutputter(false).output(calendar, writer);
		return writer.toString();
	}

	/** Reads vCalendar 1.0 text with the vCalendar reader and anything else as iCalendar. */
	public static Calendar read(String data) throws ParsingException {
		try {
			// The dialect is chosen by a substring test on the raw text, not by a parsed VERSION
			// property.
			if (data.contains("VERSION:1.0")) { //$NON-NLS-1$
				return VCalConverter.read(new StringReader(data));
			}
			return ICalConverter.read(new StringReader(data));
		}
		catch (Exception e) {
			// Every reader failure is wrapped here, including the NullPointerException that null
			// data causes in contains, because that call sits inside the try.
			throw new ParsingException(e);
		}
	}

	public static List<DO_Action> getExceptions(Calendar calendar, DO_Action action) {
		return ExceptionFunctions.getExceptions(getComponent(calendar), action);
	}

	/**
	 * The calendar's own VERSION decides how values are read, not the reader that parsed it. An
	 * event wins over a to-do, and a calendar with neither throws instead of returning an error.
	 */
	public static ParsingError updateAction(DO_Action action, Calendar calendar) throws ParsingException {
		Version version = getVersion(calendar);
		VEvent event = CalendarFunctions.getEvent(calendar);
		ParsingError error;
		if (event != null) {
			error = CalendarToAction.setEventValues(event, version, action);
		}
		else {
			VToDo todo = CalendarFunctions.getToDo(calendar);
			if (todo == null) {
				throw new ParsingException(new ParsingError("No event or task in the calendar")); //$NON-NLS-1$
			}
			error = CalendarToAction.setToDoValues(todo, version, action);
		}
		return error;
	}

	public static ParsingResult<DO_Action> toAction(String data) {
		try {
			DO_Action action = new DO_Action();
			ParsingError error = updateAction(action, read(data));
			return new ParsingResult<DO_Action>(action, error);
		}
		catch (ParsingException e) {
			// A failed read or a calendar without an event or to-do yields a result holding only
			// the exception; the partly filled action is not returned.
			return new ParsingResult<DO_Action>(e);
		}
	}

	private static Version getVersion(Calendar calendar) {
		net.fortuna.ical4j.model.property.Version version = CalendarFunctions.getVersion(calendar);
		// Only an explicit VERSION value of "1.0" means vCalendar; a missing VERSION property is
		// treated as iCalendar.
		return version != null && "1.0".equals(version.getValue()) ? Version.VCAL : Version.ICAL; //$NON-NLS-1$
	}

	private static CalendarComponent getComponent(Calendar calendar) {
		VEvent event = CalendarFunctions.getEvent(calendar);
		// Returns null when the calendar holds neither an event nor a to-do, and getExceptions
		// passes that null on.
		return event != null ? event : CalendarFunctions.getToDo(calendar);
	}
}

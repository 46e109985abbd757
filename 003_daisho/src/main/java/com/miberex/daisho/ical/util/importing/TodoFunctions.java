/*
 * Reads a VTODO's completion, due date and duration-based end into calendar values, and reports a
 * repeat rule as unsupported. Each helper is static and stateless, and returns null or false when
 * its property is absent.
 */
package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.sync.util.ParsingError;

import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.Completed;
import net.fortuna.ical4j.model.property.Due;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.RRule;

public class TodoFunctions {
	
	public static boolean isComplete( VToDo todo ) {
		Completed completed = todo.getDateCompleted();
		// Completion is judged only by whether COMPLETED is present, whatever its value.
		if( completed != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static GregorianCalendar getDueDate( VToDo todo ) {
		Due due = todo.getDue();
		if( due != null ) {
			Date date = due.getDate();
			return DateFunctions.toGregorian( date );
		} else {
			return null;
		}
	}

	public static GregorianCalendar getEndDateFromDuration( VToDo todo ) {
		Duration duration = todo.getDuration();
		if( duration != null ) {
			Dur dur = duration.getDuration();
			// The end is the start plus the duration, e.g. a start of 09:00 with PT1H30M gives
			// 10:30.
			Date start = CalComponentFunctions.getStartDateTime( todo );
			java.util.Date end = dur.getTime( start );
			return DateFunctions.toGregorian( end );
		} else {
			return null;
		}
	}
	
	public static ParsingError getUnsupportedFields( VToDo todo ) {
		RRule rrule = (RRule) todo.getProperty("RRULE");
		if( rrule != null ) {
			// The rule's raw text becomes the inner error, which is wrapped by an outer one
			// carrying the looked-up message.
			ParsingError error = new ParsingError( rrule.getValue() );
			error = new ParsingError( Messages.getString("TodoFunctions.0"), error); //$NON-NLS-1$
			return error;
		} else {
			return null;
		}
	}

}

package com.miberex.daisho.email.ical.obj;

import com.miberex.daisho.core.utils.Pair;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.RDate;

/**
 * This class represents the structures in an ICS event that concern the
 * exceptions of a recurring event and its replacements. An EXDATE
 * defines a list of dates that are due to be excluded for an event. If a user
 * changes such an event to occur at a different time, then there is an RDATE
 * to define the new time.
 * 
 * If RDATE is on its own (without an EXDATE) then it adds an additional
 * occurrence to the existing series.
 */
public class DaishoCalendarRecurrenceExceptions {
	// Fields.
	private DateList exceptionDates = null;
	private DateList replacementDates = null;

	// Constructors.
	public DaishoCalendarRecurrenceExceptions(ExDate exceptionDates, RDate replacementDates) {
		// The EXDATE must not be null; a missing RDATE is allowed.
		this.exceptionDates = exceptionDates.getDates();
		
		if (replacementDates != null) {
			this.replacementDates = replacementDates.getDates();
		} else {
			// With no RDATE, every exclusion is paired with null, meaning the occurrence is
			// removed rather than moved.
			this.replacementDates = new DateList();
		}
	}

	// Methods.
	public List<Pair<GregorianCalendar, GregorianCalendar>> getExceptionsAndReplacements() {
		List<Pair<GregorianCalendar, GregorianCalendar>> pairsList = new ArrayList<Pair<GregorianCalendar, GregorianCalendar>>();
		int i = 0;
		
		// Pair each replacement with the exclusion at the same position; a replacement with no
		// exclusion is an added occurrence, which has no excluded date to pair with and is left out.
		for (i = 0; i < replacementDates.size() && i < exceptionDates.size(); i++) {
			// Get the replacement and then the exclusion.
			GregorianCalendar rDate = DaishoCalendarHelper.getGregorianDate((Date) replacementDates.get(i),
					replacementDates.getTimeZone());
			GregorianCalendar exDate = DaishoCalendarHelper.getGregorianDate((Date) exceptionDates.get(i),
					exceptionDates.getTimeZone());
			// The first element is the excluded date and the second is its replacement.
			pairsList.add(new Pair<GregorianCalendar, GregorianCalendar>(exDate, rDate));
		}
		
		// Any more in the dates.
		for (; i < exceptionDates.size(); i++) {
			GregorianCalendar exDate = DaishoCalendarHelper.getGregorianDate((Date) exceptionDates.get(i),
					exceptionDates.getTimeZone());
			pairsList.add(new Pair<GregorianCalendar, GregorianCalendar>(exDate, null));
		}
		return pairsList;
	}
}

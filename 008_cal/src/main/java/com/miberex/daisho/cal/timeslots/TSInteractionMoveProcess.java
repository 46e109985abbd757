/*
 * Drags a whole timeslot by the time difference between the press point and the current pointer,
 * keeping its length. Each update works from the timeslot's original start and end, which stay
 * unchanged until commit. For example, a press at 10:00 and a pointer at 11:30 give +90 minutes,
 * so 9:00–9:45 becomes 10:30–11:15 before DT_Utils.roundDT.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Timespan;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.graphics.Point;

final class TSInteractionMoveProcess extends TSInteractionProcess {

	private GregorianCalendar startDate;

	
	TSInteractionMoveProcess(TSInteractionItem item, Point startPoint) {
		super(item, new TSInteractionDummy(item.ts, item.column));
		startDate = item.column.getDateFromPoint(startPoint);
		assert startDate != null;
	}

	/** return the date at Point p */
	@Override
	GregorianCalendar update(Point p) {
		if (running == false) throw new IllegalStateException();
		GregorianCalendar thisDate = item.column.getDateFromPoint(p);
		// When the point maps to no date, the dummy keeps its last span and the caller gets null.
		if (thisDate == null) return null;
		
		// start and end date of dummy
		int diffMinutes = (int) ((thisDate.getTimeInMillis() - startDate.getTimeInMillis()) / 60 / 1000);
		GregorianCalendar newStart = (GregorianCalendar) item.ts.getStart().clone();
		GregorianCalendar newEnd = (GregorianCalendar) item.ts.getEnd().clone();
		newStart.add(Calendar.MINUTE, diffMinutes);
		newEnd.add(Calendar.MINUTE, diffMinutes);
		updateDummy(new Timespan(DT_Utils.roundDT(newStart),DT_Utils.roundDT(newEnd)));
		return thisDate;
	}
	
}

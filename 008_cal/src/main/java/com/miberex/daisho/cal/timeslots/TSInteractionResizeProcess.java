/*
 * Resizes a timeslot by holding one end fixed and moving the other to the rounded date under the
 * pointer. Dragging the top edge fixes the end, and dragging the bottom edge fixes the start. The
 * moving date and the fixed date go to Timespan.createFromUnorderedPair without being put in order
 * first.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.Timespan;

import java.util.GregorianCalendar;

import org.eclipse.swt.graphics.Point;

final class TSInteractionResizeProcess extends TSInteractionProcess {
	
	/**
	 * Captured once at construction from the timeslot, which is not changed until the process
	 * commits.
	 */
	private final GregorianCalendar otherDate;

	TSInteractionResizeProcess(TSInteractionItem item, E_ClickArea resizeLocation) {
		super(item, new TSInteractionDummy(item.ts, item.column));
		assert item != null;
		assert item.column != null;
		assert resizeLocation != E_ClickArea.MID;
			otherDate = resizeLocation == E_ClickArea.TOP ? item.ts.getEnd(): item.ts.getStart();
	}

	/** return date at this point */
	@Override
	GregorianCalendar update(Point p) {
		if (running == false) throw new IllegalStateException();
		GregorianCalendar thisDate = DT_Utils.roundDT(item.column.getDateFromPoint(p));
		if (thisDate == null) return null;
		updateDummy(Timespan.createFromUnorderedPair(new Pair(thisDate, otherDate)));
		return thisDate;
	}

}

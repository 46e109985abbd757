package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.interfaces.IDaishoMouseTrackCalItem;
import com.miberex.daisho.core.utils.Timespan;

import java.util.GregorianCalendar;

import org.eclipse.swt.graphics.Point;

/** 
 * Defines a process which handles an action on the timeslots, such as dragging, stretching etc.
 *
 */
abstract class TSInteractionProcess implements IDaishoMouseTrackCalItem {

	/**
	 * Base for drag processes: the item is parked and a dummy previews the span until
	 * stopAndCommit writes it to the timeslot.
	 */
	protected final TSInteractionItem item;
	protected final TSInteractionDummy dummy;
	
	protected boolean running;
	

	/**
	 * 
	 * Create the process
	 * 
	 * @param item the item on which the process acts
	 * @param dummy TSInteractionDummy with which process starts.
	 */
	TSInteractionProcess(TSInteractionItem item, TSInteractionDummy dummy){
		// Inside an assert, so the single-process check counts only when assertions are enabled.
		assert ++processCounter == 1;
		if (item.column == null) throw new IllegalArgumentException();
		this.item = item;
		this.dummy = dummy;
	}

	/** Start the process
	 * @throws IllegalStateException if process is already running
	 */
	void start(){
		if (running) throw new IllegalStateException();
		// The real item is parked while the dummy shows the preview; stopAndCommit removes the
		// parked item.
		item.column.park(item);
		dummy.update();
		running = true;
	}
	
	protected void updateDummy(Timespan span){
		dummy.setSpan(span);
		dummy.update();
	}

	/** Stop and submit the process.
	 * Don't overwrite this unless really required.
	 * @throws IllegalStateException if process is not running 
	 */
	void stopAndCommit(){
		if (running == false) throw new IllegalStateException();
		// Cleared first so a second commit throws instead of writing again.
		running = false;
		// Read before stopDummy so the final previewed span is the one committed.
		Timespan newSpan = dummy.getSpan();
		dummy.stopDummy();
		TSInteractionColumn column = item.column;
		item.column.removeParkedItem();
		column.setTimeslotBoundaries(item.ts, newSpan);
		
		assert --processCounter == 0; 
	}
	
	/** update the Point p and return corresponding date */
	abstract GregorianCalendar update(Point p);
	
	// Methods for IDaishoMouseTrackCalItem
	
	@Override
	public GregorianCalendar getStart() {
		return dummy.getSpan().getStart();
	}

	@Override
	public GregorianCalendar getEnd() {
		return dummy.getSpan().getEnd();
	}
	
	// To make sure only one of these is running at any time.
	private static int processCounter = 0;

	
}

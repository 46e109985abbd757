package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.Timespan;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class TSInteractionDummy {

	private static int dummycnt=0;

	private Timespan timespan;
	private final ITimeslot ts;

	// original column from which we started our dragging or resizing action
	private final TSInteractionColumn column; 
	private Set<TSInteractionColumn> markedColumns;
	
	TSInteractionDummy(ITimeslot ts, TSInteractionColumn column) {
		// With assertions on, the counter allows only one live dummy at a time; stopDummy
		// decrements it.
		assert ++dummycnt==1;
		
		this.ts=ts;
		this.timespan=ts.getSpan();
		this.column=column;
		this.markedColumns=new HashSet<TSInteractionColumn>();
	}

	/**
	 * Removes through the iterator so each column is unmarked and dropped without a concurrent
	 * modification.
	 */
	private void disposeItems() {
		Iterator<TSInteractionColumn> it=markedColumns.iterator();
		while (it.hasNext()) {
			it.next().unmark();
			it.remove();
		}
	}

	Timespan getSpan() {
		return timespan;
	}

	void setSpan(Timespan timespan) {
		this.timespan=timespan;
	}

	void stopDummy() {
		disposeItems();

		assert --dummycnt==0;
	}

	void update() {
		updateTimespans();
	}

	private void updateTimespans() {
		
		// create a new set of marked columns
		Set<TSInteractionColumn> newMarkedColumns=new HashSet<TSInteractionColumn>();

		// enumerate all markable timespans we can get
		for (Pair<TSInteractionColumn, Timespan> pair : 
			this.column.getMarkedTimespans(timespan, this.ts.getOmitsWeekends())) 
		{
			// mark the span on its column
			assert pair.getE1()!=null;
			pair.getE1().mark(pair.getE2());
			newMarkedColumns.add(pair.getE1());
		}
		
		// now look which ones we have to turn off
		Set<TSInteractionColumn> columnsToBeUnmarked=new HashSet<TSInteractionColumn>();
		for (TSInteractionColumn col : markedColumns)
			columnsToBeUnmarked.add(col);
		// Columns still marked keep their overlay because mark repositions it; only those dropped
		// from the set are unmarked.
		columnsToBeUnmarked.removeAll(newMarkedColumns);
		for (TSInteractionColumn column : columnsToBeUnmarked)
			column.unmark();
		
		// assign new set of marked columns
		markedColumns=newMarkedColumns;
	}
}

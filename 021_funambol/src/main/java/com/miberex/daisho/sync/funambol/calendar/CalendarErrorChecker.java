/*
 * Error checker for actions that reads every action mapping, events and to-dos alike (the null
 * kind), and parses them with the calendar builder.
 */
package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.sync.funambol.ErrorChecker;

public class CalendarErrorChecker extends ErrorChecker<DO_Action> {

	public CalendarErrorChecker() {
		super(new CalendarDataSource(null), new CalendarObjectBuilder());
	}

}

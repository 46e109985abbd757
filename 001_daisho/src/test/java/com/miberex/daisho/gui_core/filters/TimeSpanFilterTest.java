/*
 * Builds DF_TimeSpanFilter widgets in throwaway shells and checks the dates they report. One test
 * picks a combo entry and reads the last FilterChangedEvent passed to a registered listener. The
 * other reads the end date of a mail time span filter right after construction. Each shell is
 * disposed in finally, so no widget is left in the test window.
 */
package com.miberex.daisho.gui_core.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Action_Type.E_DaishoActionAttr;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): a time span filter publishes the range its
 * shown entry stands for.
 */
public class TimeSpanFilterTest {

	@Test
	public void todayEntryOfAnActionTimeSpanCoversTheWholeDay() {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			// The filter is built over the action's START attribute type, with the action list of
			// spans.
			DF_TimeSpanFilter filter = new DF_TimeSpanFilter(shell, SWT.BORDER,
					DO_Action_Type.getInstance().getAttrType(E_DaishoActionAttr.START.def.getAttrID()),
					DF_TimeSpanFilter.E_TimeSpanType.ACTION_TIMESPAN);
			final List<FilterChangedEvent> events = new ArrayList<FilterChangedEvent>();
			// The listener records every event; only the last one is checked, so an extra event
			// raised earlier does no harm.
			filter.addFilterChangedListener(new IFilterChangedListener() {
				public void filterChanged(FilterChangedEvent event) {
					events.add(event);
				}
			});
			Combo combo = UiTestUtil.find(filter, Combo.class).get(0);
			// SWT's select does not notify listeners, so the Selection event is sent by hand on
			// the next line.
			combo.select(8); // today
			combo.notifyListeners(SWT.Selection, new Event());

			FilterChangedEvent event = events.get(events.size() - 1);
			GregorianCalendar start = event.getStartDate();
			GregorianCalendar end = event.getEndDate();
			// A whole day runs from hour 0 to hour 23 on one day of the year, which the three
			// asserts check together.
			assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
			assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
			assertEquals(start.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void allEntryOfAMailTimeSpanIncludesTodaysMail() {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			DF_TimeSpanFilter filter = new DF_TimeSpanFilter(shell, SWT.NONE, DF_TimeSpanFilter.E_TimeSpanType.MAIL_TIMESPAN);
			// An end date not before now means mail received today still falls inside the range.
			assertFalse(filter.getEndDate().before(new GregorianCalendar()));
		} finally {
			shell.dispose();
		}
	}
}

/*
 * Builds date widgets in throwaway shells and drives them through their text. A date printed with
 * the preference's date format is typed one prefix at a time into a DW_EntryDateTime. A
 * DW_EntryDate with pattern "dd.mm.yy" parses a two-digit year. A DW_TimeBeforeAfter tied to a
 * start field is loaded from and stored into an action's preparation-start attribute. Each shell
 * is disposed in finally.
 */
package com.miberex.daisho.gui_core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui_core.UiTestUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): a date typed into a date-time field, keystroke by
 * keystroke, raises nothing and gives the date once it is complete.
 */
public class DateFieldTest {

	@Test
	public void typingADateKeystrokeByKeystroke() throws Exception {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			DW_EntryDateTime field = new DW_EntryDateTime(shell, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_START);
			Text text = UiTestUtil.find(field.getDate(), Text.class).get(0);
			// The preference's print format is a formatter pattern applied to a calendar, so typed
			// is exactly what the field would show for 12 March 2027.
			String typed = String.format(Core_Preferences.getInstance().getDatePrintFormat(), new GregorianCalendar(2027, Calendar.MARCH, 12));
			// The loop stops before the full length, so each text set here is an incomplete prefix
			// that must parse to null without raising.
			for (int i = 1; i < typed.length(); i++) {
				// each keystroke runs the field's own modify listeners
				text.setText(typed.substring(0, i));
				assertNull(field.getDate().parseDate());
			}
			text.setText(typed);
			GregorianCalendar date = field.getDate().parseDate();
			assertEquals(2027, date.get(Calendar.YEAR));
			assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
			assertEquals(12, date.get(Calendar.DATE));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aTwoDigitYearIsReadInItsCentury() throws Exception {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			DW_EntryDate field = new DW_EntryDate(shell, SWT.NONE, null, "dd.mm.yy");
			field.setDate(new GregorianCalendar(2024, Calendar.MARCH, 5));
			assertEquals(2024, field.parseDate().get(Calendar.YEAR));
			// "1.2.00" has a one-digit day and month and year 00; after the field was set to 2024,
			// it must read as 2000, the year of that century.
			field.setText("1.2.00");
			assertTrue(field.setValidDate());
			assertEquals(2000, field.parseDate().get(Calendar.YEAR));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aTimeBeforeStaysBeforeWhenTheStartMoves() throws Exception {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			DW_EntryDateTime start = new DW_EntryDateTime(shell, SWT.NONE, DW_EntryDateTime.E_DW_EntryDateTime_Role.ACT_AS_START);
			// Start at 10:00 and preparation at 9:30, so the preparation lies 30 minutes before.
			start.setDateTime(new GregorianCalendar(2027, Calendar.MARCH, 12, 10, 0));
			DW_TimeBeforeAfter before = new DW_TimeBeforeAfter(shell, SWT.NONE, DW_TimeBeforeAfter.E_DW_TimeBeforeAfter.BEFORE, start);
			DO_Action action = DO_Action_Type.getInstance().createNewObj();
			DA_DateTime prep = (DA_DateTime) action.getAttr(DO_Action_Type.E_DaishoActionAttr.PREPTIME_START.def.getAttrID());
			prep.set(new GregorianCalendar(2027, Calendar.MARCH, 12, 9, 30));
			before.attachAttribute(prep);
			before.loadFromAttr();
			// the start's time box moves to 11:00
			start.getTime().setTime(new GregorianCalendar(2027, Calendar.MARCH, 12, 11, 0));
			// Stored after the start moved to 11:00, the preparation keeps its 30 minutes'
			// distance: 11:00 minus 30 minutes gives the 10:30 asserted.
			before.storeInAttr();
			assertEquals(10, prep.getObj().get(Calendar.HOUR_OF_DAY));
			assertEquals(30, prep.getObj().get(Calendar.MINUTE));
		} finally {
			shell.dispose();
		}
	}
}

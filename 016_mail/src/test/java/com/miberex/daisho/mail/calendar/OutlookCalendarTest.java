/*
 * JUnit tests that drive the calendar export and import wizards in a real WizardDialog, or call
 * ExportCalendarMappingFunctions directly, and then inspect the default calendar folder or the
 * stored actions. Each test starts with freshOutlook. runWizard presses buttons by firing SWT
 * events. waitUntilComplete keeps flushing UI events so that updates posted by worker threads can
 * run.
 */
package com.miberex.daisho.mail.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.mail.calendar.data_export.logic.ExportCalendarMappingFunctions;
import com.miberex.daisho.mail.calendar.data_export.wizard.W_Calendar_Export;
import com.miberex.daisho.mail.calendar.data_import.wizard.W_Calendar_Import;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.utils.ExternalSystem;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.ItemsIterator;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrencePattern;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrenceType;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * Calendar export to Outlook and import from Outlook through the two wizards, with the connector
 * stand-in's folder as Outlook.
 */
public class OutlookCalendarTest {

	@Test
	public void exportsAnAppointmentToOutlook() throws Exception {
		Outlook outlook = freshOutlook();
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDesc("Board meeting");
		action.setStart(today(10));
		action.setEnd(today(11));
		DH_Action_Handler.getInstance().store(action, null);

		W_Calendar_Export wizard = new W_Calendar_Export();
		runWizard(wizard, "Calendar_Export_Exporting");

		// OR-ed over every item, so other appointments in the folder do not affect the result.
		boolean found = false;
		ItemsIterator items = outlook.getDefaultFolder(FolderType.CALENDAR).getItems().iterator();
		while (items.hasNext()) {
			OutlookAppointment appointment = (OutlookAppointment) items.nextItem();
			found |= "Board meeting".equals(appointment.getSubject());
		}
		assertTrue("appointment in Outlook", found);
	}

	@Test
	public void importsAnAppointmentFromOutlook() throws Exception {
		Outlook outlook = freshOutlook();
		OutlookAppointment appointment = (OutlookAppointment) outlook.getDefaultFolder(FolderType.CALENDAR).createItem(ItemType.APPOINTMENT);
		appointment.setSubject("Engine review");
		appointment.setLocation("London");
		appointment.setStart(today(14).getTime());
		appointment.setEnd(today(15).getTime());
		appointment.save();

		runWizard(new W_Calendar_Import(), "Calendar_Import_Importing");

		DO_Action imported = null;
		for (DO_DaishoObject object : DH_Action_Handler.getInstance().getAll(DO_Action_Type.getInstance())) {
			if ("Engine review".equals(((DO_Action) object).getDesc()))
				imported = (DO_Action) object;
		}
		assertTrue("appointment in Daisho", imported != null);
		// The start was set to 14:00 today, so an hour of 14 shows the time survived the import.
		assertEquals(14, imported.getStart().get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void exportsAgainAfterTheOutlookItemWasDeleted() throws Exception {
		Outlook outlook = freshOutlook();
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDesc("Site visit");
		action.setStart(march2001(9));
		action.setEnd(march2001(10));
		DH_Action_Handler.getInstance().store(action, null);
		ExportCalendarMappingFunctions export = exportFunctions(outlook);
		// The first export creates the item, which is then deleted; the second export, with the
		// same action, must create it again, and onlyAppointment proves there is exactly one.
		export.mapAppointmentItem_ExportActions(action);
		onlyAppointment(outlook).delete();

		export.mapAppointmentItem_ExportActions(action);

		assertEquals("Site visit", onlyAppointment(outlook).getSubject());
	}

	@Test
	public void exportsAYearlyRepeatOnTheNthWeekday() throws Exception {
		Outlook outlook = freshOutlook();
		DO_Action action = DO_Action_Type.getInstance().createNewObj();
		action.setDesc("Spring fair");
		action.setStart(march2001(9));
		action.setEnd(march2001(10));
		DA_RepeatEntry repeat = action.getRepeat();
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(march2001(9).getTime());
		repeat.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_BY_DATE);
		repeat.setRptToDT(new GregorianCalendar(2003, Calendar.DECEMBER, 31).getTime());
		// Second Tuesday of March, which matches the start: 13 March 2001 is the second Tuesday,
		// the first being the 6th.
		repeat.setAnnualPatternDay(2, Calendar.TUESDAY, Calendar.MARCH);
		DH_Action_Handler.getInstance().store(action, null);

		exportFunctions(outlook).mapAppointmentItem_ExportActions(action);

		RecurrencePattern pattern = onlyAppointment(outlook).getRecurrencePattern();
		// Java's Calendar.TUESDAY is 3 and Calendar.MARCH is 2, but Outlook uses a weekday bit
		// mask and months counted from 1, so 4 and 3 are expected.
		assertEquals(RecurrenceType.RECURS_YEAR_NTH, pattern.getRecurrenceType());
		assertEquals(4, pattern.getDayOfWeekMask()); // Outlook's Tuesday
		assertEquals(3, pattern.getMonthOfYear());
	}

	private static ExportCalendarMappingFunctions exportFunctions(Outlook outlook) {
		OutlookFolder folder = outlook.getDefaultFolder(FolderType.CALENDAR);
		return new ExportCalendarMappingFunctions(ExternalSystem.getInstance(outlook.getOutlookVersion()), outlook,
				folder.getFolderId().getEntryId(), folder.getFolderId().getStoreId());
	}

	private static OutlookAppointment onlyAppointment(Outlook outlook) {
		ItemsIterator items = outlook.getDefaultFolder(FolderType.CALENDAR).getItems().iterator();
		// Takes the first item without checking hasNext, then asserts there is no second one.
		OutlookAppointment appointment = (OutlookAppointment) items.nextItem();
		assertTrue("one appointment", !items.hasNext());
		return appointment;
	}

	private static Outlook freshOutlook() throws Exception {
		// Disposes the shared OutlookObj and points a system property at a new empty temp
		// directory before a new Outlook is built.
		OutlookObj.getInstance().dispose();
		File store = Files.createTempDirectory("outlook").toFile();
		System.setProperty("outlook.standin.dir", store.getPath());
		return new Outlook();
	}

	/** The second Tuesday of March 2001, long before the dates other tests show. */
	private static GregorianCalendar march2001(int hour) {
		return new GregorianCalendar(2001, Calendar.MARCH, 13, hour, 0);
	}

	private static GregorianCalendar today(int hour) {
		// Today's date at hour:00:00.000; for example, today(14) is 14:00 today, the hour the
		// import test checks.
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Connect, choose the Calendar folder, keep the defaults, run until the work page is done. */
	private static void runWizard(Wizard wizard, String workPage) throws Exception {
		WizardDialog dialog = new WizardDialog(UiTestUtil.windowShell(), wizard);
		// Non-blocking, so open() returns and the test can drive the dialog itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		try {
			UiTestUtil.press(shell, "Connect");
			waitUntilComplete(wizard.getPages()[0]);
			pressNext(shell);
			Table table = UiTestUtil.find(wizard.getPages()[1].getControl(), Table.class).get(0);
			// Exactly one matching folder is expected. A Selection event is sent by hand because
			// setSelection does not notify listeners.
			assertEquals(1, table.getItemCount());
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
			pressNext(shell);
			pressNext(shell);
			waitUntilComplete(wizard.getPage(workPage));
		} finally {
			// Closes the dialog even when an assertion fails.
			dialog.close();
		}
	}

	private static void pressNext(Shell shell) {
		for (Button button : UiTestUtil.find(shell, Button.class)) {
			// The & mnemonic is stripped, so a label such as "&Next >" still matches.
			if (button.getText().replace("&", "").startsWith("Next")) {
				// notifyListeners runs listeners even on a disabled button, so the assertion
				// checks that the wizard really allowed Next.
				assertTrue("Next enabled", button.isEnabled());
				button.notifyListeners(SWT.Selection, new Event());
				UiTestUtil.flush();
				return;
			}
		}
		throw new AssertionError("no Next button");
	}

	private static void waitUntilComplete(IWizardPage page) throws InterruptedException {
		// Polls every 50 ms for up to 20000 ms, flushing UI events each time so asyncExec work
		// such as setPageComplete can run.
		long end = System.currentTimeMillis() + 20000;
		while (!page.isPageComplete() && System.currentTimeMillis() < end) {
			UiTestUtil.flush();
			Thread.sleep(50);
		}
		UiTestUtil.flush();
		assertTrue(page.getName() + " complete", page.isPageComplete());
	}
}

package com.miberex.daisho.mail.calendar.data_import.logic;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.logic.ConstantMappings;
import com.miberex.daisho.mail.obj.Daisho_OutlookAppointment;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.appointment.BusyStatus;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.recurrence.ExceptionsCollection;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrenceException;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrencePattern;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Maps Outlook appointments to Daisho actions and external key mappings for import, and writes
 * free timeslots back to Outlook for export; one instance serves one direction.
 */
public class ImportCalendarMappingFunctions {
	private Logger log = Logger.getLogger(ImportCalendarMappingFunctions.class);
	
	private DO_ExternalSystem externalSystem;
	private List<DO_DaishoObject> objectsToStore;
	private Outlook outlook;
	
	/**
	 * Constructor for importing
	 * @param externalSystem external system where objects are imported from
	 */
	public ImportCalendarMappingFunctions(DO_ExternalSystem externalSystem){
		this.externalSystem = externalSystem;
	}
	
	/**
	 * Constructor for exporting
	 * @param externalSystem external system where objects will be exported to 
	 * @param outlook outlook instance
	 */
	public ImportCalendarMappingFunctions(DO_ExternalSystem externalSystem, Outlook outlook){
		this.externalSystem = externalSystem;
		this.outlook = outlook;
	}
	
	/**
	 * The list is appended to, not replaced, so the caller must set it before each import call and
	 * owns what is stored from it.
	 */
	public void setObjectsToStore(List<DO_DaishoObject> objectsToStore){
		this.objectsToStore = objectsToStore;
	}

	/**
	 * Needs the two-argument constructor, since the appointment is built on the stored Outlook
	 * instance. Any failure is only logged, so a timeslot may silently not appear.
	 */
	public void mapAppointmentItem_ExportTimeslots(Pair<GregorianCalendar, GregorianCalendar> timeslot){
		OutlookAppointment newOutlookAppointment;
		try {
			newOutlookAppointment = new OutlookAppointment(outlook);
			newOutlookAppointment.setSubject(Messages
					.getString("ImportCalendarMappingFunctions.0")); //$NON-NLS-1$
			newOutlookAppointment.setBusyStatus(BusyStatus.BUSY);
			newOutlookAppointment.setStart(timeslot.getE1().getTime());
			newOutlookAppointment.setEnd(timeslot.getE2().getTime());
			newOutlookAppointment.save();
		} catch (Exception e) {
			log.error("failed to create new outlook appointment: " + e); //$NON-NLS-1$	
		}
	}
	
	/**
	 * Appends the action, then any repeat exceptions, then the mapping record, in that order; the
	 * storing thread relies on this order to link exceptions and the mapping to the main series.
	 */
	public void mapAppointmentItem_Import(Object appointment){
		Daisho_OutlookAppointment outlookAppointment = (Daisho_OutlookAppointment) appointment;
		DO_Action       newDaishoAction;
		newDaishoAction = (DO_Action) DO_DaishoObject
				.createDaishoObject(DO_DaishoObjectType.E_DaishoObjType.ACTION
						.name());
		newDaishoAction.setEntryType(E_Action_Entry_Type.MEETING, false);
		// copy information from calendar item to action
		newDaishoAction.setDesc(outlookAppointment.getSubject());
		newDaishoAction.setNote(outlookAppointment.getBody());
		newDaishoAction.setLocation(outlookAppointment.getLocation());
		// set calendar times
		GregorianCalendar gregorianCalendarStart = new GregorianCalendar();
		gregorianCalendarStart.setTime(outlookAppointment.getStart());
		newDaishoAction.setStart(gregorianCalendarStart);
		GregorianCalendar gregorianCalendarEnd = new GregorianCalendar();
		gregorianCalendarEnd.setTime(outlookAppointment.getEnd());
		newDaishoAction.setEnd(gregorianCalendarEnd);
		
		// set isDayEvent and correct end date, as
		// MS Outlook ends all day events at midnight of the next day, while ours
		// finish on the same day.
		if (outlookAppointment.isAllDayEvent() == true) {
			// all day events start at midnight of actual date.
			// end remains tomorow = day + 1, so correct here
			newDaishoAction.setDayEvent(true);
			// Outlook ends an all day event at 00:00 of the next day; one second back gives
			// 23:59:59 of the same day, e.g. an event on the 5th ending 6th 00:00 becomes 5th
			// 23:59:59.
			gregorianCalendarEnd.add(Calendar.SECOND, -1);
			newDaishoAction.setEnd(gregorianCalendarEnd);
		} else {
			// not a Day event  = time indication
			newDaishoAction.setDayEvent(false);
		}

		newDaishoAction.setPriority(ConstantMappings
				.convertImportance_OutlookToDaisho(outlookAppointment
						.getImportanceType()));
		// add action before its repeat exceptions, so these can be linked to it when storing
		objectsToStore.add(newDaishoAction);		
		
		// check for recurring entries in the outlook item.
		// if present, copy/map these to the daisho action as well
		recurrenceMapping_Import(newDaishoAction, outlookAppointment);

		// now creating a external key mapping record, in order to be able to match in future.
		DO_ObjMappingExternal objMappingExt = DO_ObjMappingExternal_Type.getInstance()
				.createNewObj();
		objMappingExt.setEntryLocalObjType(DO_DaishoObjectType.E_DaishoObjType.ACTION.id);
		objMappingExt.setDaishoRemoteSystem(externalSystem);
		// The Outlook entry ID and its last modification date are kept so a later import can
		// recognise the same item and see whether it changed.
		objMappingExt.setEntryRemotePrimaryId(outlookAppointment.getEntryID());
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(outlookAppointment.getLastModificationDate());
		// now storing   the time from the outlook appointment itself.
		objMappingExt.setEntryLastModificationDate(gregorianCalendar);
		objectsToStore.add(objMappingExt);
		
	}
	
	/**
	 * Does nothing for non-recurring items. Recurrence types not listed below leave the repeat
	 * entry marked as repeat but without a pattern.
	 */
	private void recurrenceMapping_Import(
			DO_Action       daishoAction, Daisho_OutlookAppointment outlookAppointment) {

		if (outlookAppointment.isRecurring() == true) {
			RecurrencePattern recurrencePattern = outlookAppointment
					.getRecurrencePattern();
			DA_RepeatEntry repeatEntry = daishoAction.getRepeat();
			// first mark Daisho action as repeat entry
			repeatEntry.markAsRepeat(true);

			// set From
			Date repeatFromDate = recurrencePattern.getPatternStartDate();
			repeatEntry.setRptFromDT(repeatFromDate);

			// set To
			Date repeatToDate = recurrencePattern.getPatternEndDate();
			// The open-ended case writes the maximum date into the same Date object returned by
			// the pattern.
			if (recurrencePattern.hasNoEndDate() == true) {
				// no end date - set to maximum date
				repeatToDate.setTime(DT_Utils.MAX_DATE.getTime());
			} else {
				int occurrences = recurrencePattern.getOccurrences();
				repeatEntry
						.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_N_TIMES);
				repeatEntry.setRptN_Times(occurrences);
				// The main type is set twice; only the second value, by date, remains, while the
				// occurrence count is still kept.
				repeatEntry
						.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_BY_DATE);
			}
			// ALWAYS set To date. Even if it has no end date = occurrences
			repeatEntry.setRptToDT(repeatToDate);

			// mappings type of repeat pattern
			if (recurrencePattern.getRecurrenceType().isRecursDaily() == true) {
				// daily pattern
				int interval = recurrencePattern.getInterval();
				repeatEntry.setDailyPattern(
					DA_RepeatEntry.E_RepeatDailyPattern.EVERYDAY, interval);

			} else if (recurrencePattern.getRecurrenceType()
					.isRecursWeekly() == true) {

				int daishoWeeklyPattern = ConstantMappings
						.convertDays_OutlookToDaisho(recurrencePattern
								.getDayOfWeekMask());
				int interval = recurrencePattern.getInterval();
				// interval 0 means every work day, otherwise the days of the
				// day of week mask every n-th week
				if (interval == 0) {
					repeatEntry.setDailyPattern(
						DA_RepeatEntry.E_RepeatDailyPattern.WORKDAY, 0);
					repeatEntry.setRepeatEveryWorkDay();
				} else {
					repeatEntry.setWeeklyPattern(daishoWeeklyPattern);
					repeatEntry.setRptInterval(interval);
				}
			} else if (recurrencePattern.getRecurrenceType()
					.isRecursMonthly() == true) {

				int interval = recurrencePattern.getInterval();
				// with recurrence monthly, you've got to define the day of
				// the month; e.g. 3rd day of the month.
				int dayOfMonth = recurrencePattern.getDayOfMonth();
				repeatEntry.setMonthlyPattern_DayOfMonth(dayOfMonth);
				repeatEntry.setRptInterval(interval);
			} else if (recurrencePattern.getRecurrenceType()
					.isRecursMonthNth() == true) {

				// n-th week day of the month, e.g. second Thursday of the month

				int interval = recurrencePattern.getInterval();
				int dayOfWeekMask = recurrencePattern.getDayOfWeekMask();
				int instance = recurrencePattern.getInstance();
				
				int daishoDayOfWeek = ConstantMappings
						.convertDays_OutlookToDaisho(dayOfWeekMask);
				// The Daisho day is converted once more into the GregorianCalendar day constant
				// the repeat entry expects.
				daishoDayOfWeek = E_DaishoCalendar_DaysOfWeek
						.getGregorianCalendar(daishoDayOfWeek);
				repeatEntry.setMonthlyPattern_DayOfWeek(instance,
						daishoDayOfWeek);
				repeatEntry.setRptInterval(interval);

			} else if (recurrencePattern.getRecurrenceType()
					.isRecursYearly() == true) {
				// Recurrence Yearly = on the xx. day of the month

				int dayOfMonth = recurrencePattern.getDayOfMonth();
				int monthOfYear = recurrencePattern.getMonthOfYear();
				// Outlook months are 1 to 12 while GregorianCalendar months start at 0, so a
				// conversion is needed here.
				int monthGregorian = ConstantMappings.convertMonth_NormalToGregorianCalendarMonth(monthOfYear);
				repeatEntry.setAnnualPatternDate(dayOfMonth, monthGregorian);
			}  else if (recurrencePattern.getRecurrenceType()
					.isRecursYearNth() == true) {
				// Yearly/Nth, e.g. first Wednesday of January
				// The interval is ignored for Daisho
				int instance = recurrencePattern.getInstance();
				int monthOfYear = recurrencePattern.getMonthOfYear();
				int dayOfWeekMask = recurrencePattern.getDayOfWeekMask();
				int daishoDayOfWeek = ConstantMappings.convertDays_OutlookToDaisho(dayOfWeekMask);
				daishoDayOfWeek = E_DaishoCalendar_DaysOfWeek.getGregorianCalendar(daishoDayOfWeek);
				int monthGregorian = ConstantMappings.convertMonth_NormalToGregorianCalendarMonth(monthOfYear);
				repeatEntry.setAnnualPatternDay(instance, daishoDayOfWeek, monthGregorian);
			}
			// Exceptions are added after the action itself so they follow their main series in the
			// store list.
			exceptionsMapping_Import(daishoAction, outlookAppointment);
		}
	}
	
	
	private void exceptionsMapping_Import(DO_Action  daishoAction, Daisho_OutlookAppointment outlookAppointment){
		
		ExceptionsCollection outlookExceptions = outlookAppointment.getRecurrencePattern().getExceptions();
		
		// Exceptions whose appointment item cannot be read are logged and skipped, so the number
		// stored may be lower than the count.
		for (int i = 0; i < outlookExceptions.getCount(); i++){
			// get exception
			RecurrenceException recurrenceException = outlookExceptions.getItem(i);
			OutlookAppointment appointmentException = null; 
			try {				
				appointmentException = recurrenceException.getAppointmentItem();
			} catch (ComponentObjectModelException e) {
				// catch wrongs outlook items
				log.error("Error: Invalid Outlook Exception item: ignoring");
			}
			if (appointmentException != null){
				GregorianCalendar startGregorian = new GregorianCalendar();
				startGregorian.setTime(appointmentException.getStart());
				
				GregorianCalendar endGregorian = new GregorianCalendar();
				endGregorian.setTime(appointmentException.getEnd());
				
				// The original date identifies which occurrence the exception replaces; its moved
				// start and end go to the new exception action.
				java.sql.Date exceptionDate = new java.sql.Date(recurrenceException.getOriginalDate().getTime());				
				DO_Action daishoException = daishoAction.newRepeatException(exceptionDate);
				daishoException.setStart(startGregorian);
				daishoException.setEnd(endGregorian);
				
				objectsToStore.add(daishoException);
			}
		}
	}
}

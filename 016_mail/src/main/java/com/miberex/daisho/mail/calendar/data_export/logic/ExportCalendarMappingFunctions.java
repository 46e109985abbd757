/*
 * Writes Daisho data into one Outlook calendar folder, which is found from the entry and store IDs
 * given at construction. Timeslots become busy appointments with a fixed subject and no reminder.
 * Actions become appointments that carry description, note, location, times, importance, the first
 * normal alarm, all-day state and recurrence. For an action, the appointment is saved first so
 * that its entry id exists; then the external mapping record is reused or created, and only after
 * that are the action's repeat exceptions written onto single occurrences. Failures in timeslot
 * creation, old-item deletion and occurrence lookup are logged and skipped; other failures reach
 * the caller.
 */
package com.miberex.daisho.mail.calendar.data_export.logic;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.mail.interfaces.E_Outlook_DaysOfWeek;
import com.miberex.daisho.mail.logic.ConstantMappings;
import com.miberex.daisho.mail.logic.DatabaseHandlers;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.appointment.BusyStatus;
import com.moyosoft.connector.ms.outlook.appointment.OutlookAppointment;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolderID;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;
import com.moyosoft.connector.ms.outlook.item.OutlookItemID;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrencePattern;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrenceType;

import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

public class ExportCalendarMappingFunctions {
	
	private Logger log = Logger.getLogger(ExportCalendarMappingFunctions.class);
	
	/**
	 * External system recorded on every mapping record written by this instance.
	 */
	private DO_ExternalSystem externalSystem;
	
	private Outlook outlook;
	/**
	 * Entry and store IDs together locate the target folder; each export call resolves the folder
	 * afresh from them.
	 */
	private String folderEntryID;
	private String folderStoreID;
	
	public ExportCalendarMappingFunctions(DO_ExternalSystem externalSystem,
			Outlook outlook,
			String folderEntryID,
			String folderStoreID) {
		
		this.externalSystem = externalSystem;
		this.outlook = outlook;
		this.folderEntryID = folderEntryID;
		this.folderStoreID = folderStoreID;
	}
	
	/**
	 * Creates one busy appointment from E1 to E2 of the pair, with a localized subject and no
	 * reminder. Any failure, including a null pair, is logged and the slot is skipped, so the
	 * caller's loop carries on.
	 */
	public void mapAppointmentItem_ExportTimeslots(Pair<GregorianCalendar, GregorianCalendar> timeslot) {
		try {
			OutlookFolder folder = outlook.getFolder(new OutlookFolderID(folderEntryID, folderStoreID));
			OutlookAppointment newOutlookAppointment = (OutlookAppointment) folder.createItem(ItemType.APPOINTMENT);
			
			newOutlookAppointment.setSubject(Messages.getString("ExportCalendarMappingFunctions.0")); //$NON-NLS-1$
			newOutlookAppointment.setBusyStatus(BusyStatus.BUSY);
			newOutlookAppointment.setReminderSet(false);
			newOutlookAppointment.setStart(timeslot.getE1().getTime());
			newOutlookAppointment.setEnd(timeslot.getE2().getTime());
			newOutlookAppointment.save();
		} catch (Exception e) {
			log.error("failed to create new outlook appointment: " + e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Unlike the timeslot export, nothing here is caught, so an Outlook or database failure goes
	 * straight up to the caller.
	 */
	public void mapAppointmentItem_ExportActions(DO_Action currentDaishoAction) {
		// create a mapping for the daisho object & outlook object
		OutlookFolder folder = outlook.getFolder(new OutlookFolderID(folderEntryID, folderStoreID));
		OutlookAppointment newOutlookAppointment = (OutlookAppointment) folder.createItem(ItemType.APPOINTMENT);
		newOutlookAppointment.setSubject(currentDaishoAction.getDesc());
		newOutlookAppointment.setBody(currentDaishoAction.getNote());
		newOutlookAppointment.setLocation(currentDaishoAction.getLocation());
		newOutlookAppointment.setStart(currentDaishoAction.getStart().getTime());
		newOutlookAppointment.setEnd(currentDaishoAction.getEnd().getTime());
		newOutlookAppointment.setImportance(ConstantMappings.convertImportance_DaishoToOutlook(currentDaishoAction.getPriority()));

		// only gets the first alarm....
		List<DO_Alarm> daishoAlarms = currentDaishoAction.getAlarmObjects(DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM);
		// Only the first normal alarm becomes the reminder, and its minutes-before value is copied
		// as is, e.g. 15 gives a reminder 15 minutes before start; an empty list means no
		// reminder.
		DO_Alarm daishoAlarm = daishoAlarms.isEmpty() ? null : daishoAlarms.get(0);
		if (daishoAlarm == null) {
			newOutlookAppointment.setReminderSet(false);
			
		} else {
			newOutlookAppointment.setReminderSet(true);
			newOutlookAppointment.setReminderMinutesBeforeStart(daishoAlarm.getMinutesBefore());
		}

		// Either a day event or an untimed action becomes all day in Outlook; only an action that
		// is neither keeps its clock times.
		if (currentDaishoAction.isDayEvent()) {
			newOutlookAppointment.setAllDayEvent(true);
		} else {
			if (currentDaishoAction.isUntimed()) {
				newOutlookAppointment.setAllDayEvent(true);
			} else {
				newOutlookAppointment.setAllDayEvent(false);
			}
		}

		// The pattern goes on before the save; exceptions are written after the save and the
		// mapping update, against the pattern of the saved appointment.
		recurrenceMapping_Export(currentDaishoAction, newOutlookAppointment);
		
		// we need to save before we can get the entry id
		newOutlookAppointment.save();
		
		// once saved, we can get item id, and update the mapping
		storeObjMappingDetails(newOutlookAppointment, currentDaishoAction);
		
		exceptionsMapping_Export(currentDaishoAction, newOutlookAppointment);
	}
	
	/**
	 * Links the action's primary key to the new Outlook entry id. If a mapping for that key exists
	 * it is reused and the Outlook item it pointed to is deleted first, so re-exporting an action
	 * replaces its old appointment instead of adding a copy. A failed delete is only logged, and
	 * the mapping is still repointed.
	 */
	private void storeObjMappingDetails(OutlookAppointment newOutlookAppointment, DO_Action currentDaishoAction) {

		DO_ObjMappingExternal objMappingExt = null;

		BLeafFilter filterDO_Obj = new BLeafFilter(	
				DO_ObjMappingExternal_Type.getInstance().getAttrType(
						DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_PRIMARY_KEY.def.getAttrID()),
				E_FilterOp.EQ, 
				currentDaishoAction.getPrimaryKey());	
		objMappingExt = DatabaseHandlers.getExistingMapping(filterDO_Obj);
		if (objMappingExt == null) {
			// No earlier export of this action, so a fresh mapping record is created and filled
			// below.
			objMappingExt = DO_ObjMappingExternal_Type.getInstance().createNewObj();
		} else {
			// delete the current outlook appointment item
			String remoteKey = objMappingExt.getEntryRemotePrimaryId();
			try {
				OutlookItem item = outlook.getItem(new OutlookItemID(remoteKey));
				// The remote item is looked up by the stored entry id. It may no longer exist.
				if (item != null) {
					item.delete();
				}
			} catch (Exception e) {
				log.error("failed to delete outlook appointment: " + e); //$NON-NLS-1$
			}
		}

		// The record is marked as an action mapping of this external system and as an export, not
		// an import.
		objMappingExt.setEntryLocalObjType(DO_DaishoObjectType.E_DaishoObjType.ACTION.id);
		objMappingExt.setDaishoRemoteSystem(externalSystem);
		objMappingExt.setEntryRemotePrimaryId(newOutlookAppointment.getEntryId());
		objMappingExt.setEntryLocalKey(currentDaishoAction);
		
		// Read after the save, so the stored date is the modification time of the item just
		// written.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(newOutlookAppointment.getLastModificationTime());
		objMappingExt.setEntryLastModificationDate(gregorianCalendar);
		objMappingExt.setIsImport(false);
		
		DatabaseHandlers.storeObjMappingExtr(objMappingExt);
	}
	
	/**
	 * Copies an exception's own fields onto one occurrence and saves that occurrence alone. Both
	 * the day-event and untimed flags drive all-day here, as in the main export.
	 */
	private void mapAppointmentItem_ExportException(
		DO_Action currentDaishoException, 
		OutlookAppointment currentOutlookException) 
	{
		//	 map details of the actual exception
		//		 - like Subject, body/note etc
		currentOutlookException.setSubject(currentDaishoException.getDesc());
		currentOutlookException.setBody(currentDaishoException.getNote());
		currentOutlookException.setLocation(currentDaishoException.getLocation());
		currentOutlookException.setStart(currentDaishoException.getStart().getTime());
		currentOutlookException.setEnd(currentDaishoException.getEnd().getTime());
		currentOutlookException.setImportance(ConstantMappings.convertImportance_DaishoToOutlook(currentDaishoException.getPriority()));
		
		
		if (currentDaishoException.isDayEvent() || currentDaishoException.isUntimed()) {
			currentOutlookException.setAllDayEvent(true);
		} else {
			currentOutlookException.setAllDayEvent(false);
		}
		// Saving the occurrence by itself stores it as a changed instance of the series rather
		// than changing the master.
		currentOutlookException.save();
	}

	/**
	 * Does nothing for non-repeating actions. Otherwise it sets the range first, then the limit
	 * type, then at most one recurrence kind, chosen by the first test that matches in this order:
	 * daily, work days, weekly, monthly by date, monthly by weekday, annual by date, annual by
	 * weekday.
	 */
	private void recurrenceMapping_Export(DO_Action daishoAction, OutlookAppointment outlookAppointment) {
		if (daishoAction.isRepeat()) {
			DA_RepeatEntry repeatEntry = daishoAction.getRepeat();
			RecurrencePattern recurrencePattern = outlookAppointment.getRecurrencePattern();
			
			// ###### These settings are done for all Outlook appointments
			// set start date range
			recurrencePattern.setPatternStartDate(repeatEntry.getRptFromDT().getObj().getTime());
			
			// Set end date range
			if ((repeatEntry.isRepeatForever()) || (repeatEntry.getRptToDT().getObj().equals(DT_Utils.MAX_DATE_GREGORIAN))) {
				// A forever flag or an end equal to the maximum date both mean an open-ended
				// series.
				recurrencePattern.setHasNoEndDate(true);
			} else {
				recurrencePattern.setPatternEndDate(repeatEntry.getRptToDT().getObj().getTime());
			}
			
			// The limit type is applied after the range and wins over it: forever clears the end
			// even if a real end date was set just above, while by-date and N-times force an end.
			if (repeatEntry.getRptLimitType().getInt().intValue() == DA_RepeatEntry.E_RepeatLimitType.SET_TO_FOREVER.getID()){
				recurrencePattern.setHasNoEndDate(true);
			} else if ((repeatEntry.getRptLimitType().getInt().intValue() == DA_RepeatEntry.E_RepeatLimitType.SET_TO_BY_DATE.getID()) ||
					(repeatEntry.getRptLimitType().getInt().intValue() == DA_RepeatEntry.E_RepeatLimitType.SET_TO_N_TIMES.getID())){
				recurrencePattern.setHasNoEndDate(false);
				// Occurrences apply to N-times entries only; a by-date end keeps the end date set above.
				if (repeatEntry.getRptLimitType().getInt().intValue() == DA_RepeatEntry.E_RepeatLimitType.SET_TO_N_TIMES.getID()) {
					recurrencePattern.setOccurrences(repeatEntry.getRptN_Times().getInt());
				}
			}
			
			if (repeatEntry.isDailyRepeatEveryDay()) {
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_DAILY);
				recurrencePattern.setInterval(repeatEntry.getRptInterval().getInt());
			} else if (repeatEntry.isDailyRepeatWorkDay()) {
				// A repeat on every working day has no daily form here, so it becomes a weekly
				// pattern on Monday to Friday with interval 1, and the stored interval is not
				// used.
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_WEEKLY);
				
				int workingDays = E_Outlook_DaysOfWeek.olMonday.getCode() +
						E_Outlook_DaysOfWeek.olTuesday.getCode() +
						E_Outlook_DaysOfWeek.olWednesday.getCode() +
						E_Outlook_DaysOfWeek.olThursday.getCode() +
						E_Outlook_DaysOfWeek.olFriday.getCode();
				
				recurrencePattern.setDayOfWeekMask(workingDays);
				recurrencePattern.setInterval(1);
				
			} else if(repeatEntry.isWeeklyRepeat()) {
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_WEEKLY);
				// The interval counts weeks, e.g. 2 means every other week on the converted days.
				recurrencePattern.setDayOfWeekMask(ConstantMappings.convertDays_DaishoToOutlook(repeatEntry.getRptWeekPat()));
				recurrencePattern.setInterval(repeatEntry.getRptInterval().getInt());
				
			} else if(repeatEntry.isMonthlyRptDayOfMonth()) {
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_MONTHLY);
				recurrencePattern.setInterval(repeatEntry.getRptInterval().getInt());
				// The day of month is passed as stored, with no +1 shift as in the annual-date
				// case below.
				recurrencePattern.setDayOfMonth(repeatEntry.getMonthlyPattern_DayOfMonth());
				
			} else if(repeatEntry.isMonthlyRptDayOfWeek()) {
				// Nth weekday of a month: for example, instance 2 with a Tuesday mask and interval
				// 1 means the second Tuesday of every month.
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_MONTH_NTH);
				int interval = repeatEntry.getRptInterval().getInt();
				int dayOfWeekMask = repeatEntry.getRptWeekPat();
				int instance = repeatEntry.getMonthlyPattern_OccuranceOfDay();
				
				int outlookDayOfWeek = ConstantMappings.convertDays_DaishoToOutlook(dayOfWeekMask);
				
				recurrencePattern.setInterval(interval);
				recurrencePattern.setDayOfWeekMask(outlookDayOfWeek);
				recurrencePattern.setInstance(instance);
				
			} else if (repeatEntry.isAnnualRptDate()) {
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_YEARLY);
				// Day Of month starts at 0 for Daisho, 1 for Outlook
				int dayOfMonth = repeatEntry.getAnnualDate_DayOfMonth() + 1;
				int monthOfYear = ConstantMappings.convertMonth_GregorianCalendarMonthToNormal(repeatEntry.getAnnualDate_Month());
				// Example: a stored day 14 is sent to Outlook as day 15.
				recurrencePattern.setDayOfMonth(dayOfMonth);
				recurrencePattern.setMonthOfYear(monthOfYear);
				
			} else if(repeatEntry.isAnnualRptDay()) {
				recurrencePattern.setRecurrenceType(RecurrenceType.RECURS_YEAR_NTH);
				int instance = repeatEntry.getAnnualDay_Occur();
				int monthOfYear = ConstantMappings.convertMonth_GregorianCalendarMonthToNormal(repeatEntry.getAnnualDay_Month());
				int dayOfWeek = repeatEntry.getAnnualDay_DayOfWeek();
				// The weekday is a Calendar day (Sunday 1 to Saturday 7); Outlook's day bits run from
				// Sunday (1) to Saturday (64).
				int outlookDayOfWeek = 1 << (dayOfWeek - 1);
				
				// Example: Wednesday, Calendar value 4, gives mask 1 << 3 = 8.
				recurrencePattern.setInstance(instance);
				recurrencePattern.setMonthOfYear(monthOfYear);
				recurrencePattern.setDayOfWeekMask(outlookDayOfWeek);
			}
		}
	}
	
	/**
	 * Writes each repeat exception onto the matching occurrence of the saved series. The
	 * occurrence is found by taking the master's start time and moving it to the exception's
	 * original date, so the clock time comes from the master and only day, month and year come
	 * from the exception. An exception whose occurrence can't be found or mapped is logged, and
	 * the loop goes on.
	 */
	private void exceptionsMapping_Export(DO_Action daishoAction, OutlookAppointment outlookAppointment) {
		// get all exceptions
		List<DO_DaishoObject> exceptionsList = daishoAction.getRepeat().getRptExceptions().getObjects();
		RecurrencePattern recurrencePattern = outlookAppointment.getRecurrencePattern();
		
		for (int i = 0; i < exceptionsList.size(); i++) {
			DO_Action currentDaishoException = (DO_Action)exceptionsList.get(i);
			 
			// The original date goes through a millisecond value into a calendar so that its day,
			// month and year fields can be read.
			Date originalDate = new Date(currentDaishoException.getDateOfException().getTime());
			
			GregorianCalendar daishoOriginalDate = new GregorianCalendar();
			daishoOriginalDate.setTimeInMillis(originalDate.getTime());
		
			// this gets the start date and time for the appointment
			GregorianCalendar startTime = daishoAction.getStart();
			
			// move the start time onto the original date of the exception
			startTime.set(GregorianCalendar.DATE, daishoOriginalDate.get(GregorianCalendar.DATE));
			startTime.set(GregorianCalendar.MONTH , daishoOriginalDate.get(GregorianCalendar.MONTH ));
			startTime.set(GregorianCalendar.YEAR, daishoOriginalDate.get(GregorianCalendar.YEAR));
			
			// exception is not in the normal calendar view.  
			// Find the matching appointment
			try {
				// Example: a master starting at 09:30 and an exception originally on the 12th give
				// a lookup at 09:30 on the 12th; any failure here or in the mapping lands in the
				// catch below.
				OutlookAppointment currentOutlookException = recurrencePattern.getOccurrence(startTime.getTime());
			
				// now map the exception
				mapAppointmentItem_ExportException(currentDaishoException, currentOutlookException);
				
			} catch (Exception e) {
				log.error("failed to locate outlook appointment"); //$NON-NLS-1$
				log.error("error message: " + e);						 //$NON-NLS-1$
			}
		}

	}
}

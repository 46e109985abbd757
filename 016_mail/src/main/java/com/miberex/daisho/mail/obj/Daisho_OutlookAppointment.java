/*
 * Holds one calendar appointment's data as plain fields, each with a getter and setter. Importance
 * and recurrence use the ImportanceType, RecurrencePattern and RecurrenceState types from the
 * imported connector. Nothing is derived or checked: each setter overwrites its field and each
 * getter returns it unchanged.
 */
package com.miberex.daisho.mail.obj;

import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrencePattern;
import com.moyosoft.connector.ms.outlook.recurrence.RecurrenceState;

import java.util.Date;

/**
 * No constructor is declared, so the booleans start false, reminderMinutesBeforeStart starts at 0,
 * and every object field starts null until it is set.
 */
public class Daisho_OutlookAppointment {
	
	private boolean allDayEvent;
	/**
	 * Exposed as the bean property recurring through isRecurring and setRecurring. It is not tied
	 * to recurrencePattern or recurrenceState, so callers must keep the three in step themselves.
	 */
	private boolean isRecurring;
	private boolean reminderSet;
	private String body;
	private String location;
	private String entryID;
	private String subject;
	/**
	 * A plain long with no range check; it is kept even when reminderSet is false.
	 */
	private long reminderMinutesBeforeStart;
	private ImportanceType importanceType;
	private RecurrencePattern recurrencePattern;
	private RecurrenceState recurrenceState;
	/**
	 * The Date fields are held by reference: the setters keep the caller's Date objects and the
	 * getters hand them back. No order between start and end is enforced here.
	 */
	private Date start;
	private Date end;
	private Date lastModificationDate;
	
	public boolean isAllDayEvent() {
		return allDayEvent;
	}
	
	public void setAllDayEvent(boolean allDayEvent) {
		this.allDayEvent = allDayEvent;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public Date getEnd() {
		return end;
	}
	
	public void setEnd(Date end) {
		this.end = end;
	}
	
	public String getEntryID() {
		return entryID;
	}
	
	public void setEntryID(String entryID) {
		this.entryID = entryID;
	}
	
	public boolean isRecurring() {
		return isRecurring;
	}
	
	public void setRecurring(boolean isRecurring) {
		this.isRecurring = isRecurring;
	}
	
	public Date getLastModificationDate() {
		return lastModificationDate;
	}
	
	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public long getReminderMinutesBeforeStart() {
		return reminderMinutesBeforeStart;
	}
	
	public void setReminderMinutesBeforeStart(long reminderMinutesBeforeStart) {
		this.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
	}
	
	public boolean isReminderSet() {
		return reminderSet;
	}
	
	public void setReminderSet(boolean reminderSet) {
		this.reminderSet = reminderSet;
	}
	
	public Date getStart() {
		return start;
	}
	
	public void setStart(Date start) {
		this.start = start;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public RecurrencePattern getRecurrencePattern() {
		return recurrencePattern;
	}

	public void setRecurrencePattern(RecurrencePattern recurrencePattern) {
		this.recurrencePattern = recurrencePattern;
	}

	public ImportanceType getImportanceType() {
		return importanceType;
	}

	public void setImportanceType(ImportanceType importanceType) {
		this.importanceType = importanceType;
	}

	public RecurrenceState getRecurrenceState() {
		return recurrenceState;
	}

	public void setRecurrenceState(RecurrenceState recurrenceState) {
		this.recurrenceState = recurrenceState;
	}
	
}

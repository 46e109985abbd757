/*
 * Wraps one parsed iCalendar object and reads its first event into plain Java values: strings,
 * GregorianCalendar dates and integer codes from DaishoCalendarHelper. Several readers keep state
 * between calls, so their order matters. getAttendees fills the role, status and email lists that
 * the list getters return. isRepeat builds the recurrence that every repeat getter delegates to,
 * and hasAlarm picks the alarm that the alarm getters read. Dates use the calendar's own time zone
 * when it carries one, otherwise the JVM default.
 */
package com.miberex.daisho.email.ical.obj;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.DateListProperty;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Priority;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Version;

public class DaishoCalendar {
	
	private Version version = null;
	private Method method = null;
	private TimeZone tZone = null;
	/**
	 * The first VEVENT of the calendar; every event reader dereferences it, so the calendar must
	 * contain one.
	 */
	private VEvent vEvent = null;
	/**
	 * These three lists run parallel to the contact list from getAttendees, index by index, and
	 * stay null until it has run once.
	 */
	private List<Integer> roles = null;
	private List<String> emails = null;
	private List<Integer> statuses = null;
	/**
	 * Null until isRepeat runs; every repeat getter delegates to it.
	 */
	private DaishoCalendarRecurrence recurrence;
	/**
	 * Set by hasAlarm; getAlarmTime and getMinutesBefore read it, so hasAlarm must have returned
	 * true first.
	 */
	private VAlarm vAlarm;
	
	public DaishoCalendar(Calendar cal){
		
		version = cal.getVersion();
		
		method = cal.getMethod();
	
		// getComponent yields the first component of that name, so only the first time zone and
		// the first event are kept; without a VTIMEZONE, tZone stays null and getTimeZone falls
		// back to the default zone.
		VTimeZone vtz = (VTimeZone) cal.getComponent("VTIMEZONE");
		if(vtz != null)
			tZone = new TimeZone(vtz);
		
		vEvent = (VEvent) cal.getComponent("VEVENT");
				
	}
	
	/**
	 * Without a DTSTAMP the result is the current time, because a new GregorianCalendar starts at
	 * now.
	 */
	public GregorianCalendar getStampDate(){
		
		DtStamp stamp = vEvent.getDateStamp();
		GregorianCalendar cal = new GregorianCalendar();
		
		if(stamp != null)
			cal.setTimeInMillis(stamp.getDateTime().getTime());
		
		return cal;
	}
	
	/**
	 * Each call replaces the role, status and email lists, so they describe the latest pass only.
	 * Resolving a contact can open a question dialog for each unknown attendee, so this needs the
	 * UI.
	 */
	public List<DO_Contact> getAttendees(){
		
		roles = new ArrayList<Integer>();
		statuses = new ArrayList<Integer>();
		emails = new ArrayList<String>();
		
		List<DO_Contact> contactsList = new ArrayList<DO_Contact>();
		PropertyList allAttendees = vEvent.getProperties(Attendee.ATTENDEE);
		
		if (allAttendees == null) 
			return contactsList;
		else{
			Iterator<?> it= allAttendees.iterator();
			while(it.hasNext()){
				Attendee attendee = (Attendee) it.next();

				// The wrapper maps ROLE and PARTSTAT to codes and strips the mailto prefix.
				// getContact may return null, and that null is still added so the four lists stay
				// aligned.
				DaishoCalendarAttendee dAttendee = new DaishoCalendarAttendee(attendee);
				contactsList.add(dAttendee.getContact());
				roles.add(dAttendee.getRole());
				statuses.add(dAttendee.getPStat());
				emails.add(dAttendee.getEmailAddress());
			}
		}
		
		return contactsList; 
	}
	
	public List<Integer> getRoleList(){
		return this.roles;
	}
	
	public List<Integer> getStatusList(){
		return this.statuses;
	}
	
	/**
	 * Example: PRIORITY:2 gives HIGH, while an event with no PRIORITY property gives NORMAL.
	 */
	public int getPriority(){
		Priority prio = vEvent.getPriority();
		if(prio != null)
			return DaishoCalendarHelper.iCal2DaishoPriorityAdapter(prio);
		else
			return E_ActionPriority.NORMAL.code;
	}
	
	public GregorianCalendar getEndDate(){
		DtEnd endDate = vEvent.getEndDate();
		return DaishoCalendarHelper.getGregorianDate(endDate.getDate(), this.getTimeZone());
	}
	
	public GregorianCalendar getStartDate(){
		DtStart startDate = vEvent.getStartDate();
		
		return DaishoCalendarHelper.getGregorianDate(startDate.getDate(), getTimeZone());
	}
	
	public String getLocation(){
		if(vEvent.getLocation() != null)
			return vEvent.getLocation().getValue();
		else
			return "";
	}
	
	/**
	 * A missing UID makes getUid return null, and the resulting exception becomes an empty string;
	 * getDescription, getSummary, getMethod and getVersion follow the same pattern.
	 */
	public String getUID(){
		try{
			return vEvent.getUid().getValue();
		}catch (Exception e) {
			return "";
		}
	}
	
	public String getDescription(){
		try{
			return vEvent.getDescription().getValue();
		}catch (Exception e) {
			return "";
		}

	}
	
	public String getSummary(){
		try{
			return vEvent.getSummary().getValue();
		}catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * The ical4j TimeZone built from the VTIMEZONE is itself a java.util.TimeZone, so it is
	 * returned directly.
	 */
	public java.util.TimeZone getTimeZone(){
		if(tZone != null)
			return tZone;
		else{
			return new GregorianCalendar().getTimeZone();
		}
	}
	
	public String getMethod(){
		try{
			return method.getValue();
		}catch (Exception e) {
			return "";
		}
	}
	
	public String getVersion(){
		try{
		return version.getValue();
		}catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Must run before any repeat getter, since it creates the recurrence they read. An event
	 * without an RRULE gives a non-repeating recurrence and false; any failure while expanding the
	 * rule is printed and also reported as false.
	 */
	public boolean isRepeat()  {
		
		try {
			RRule rrule = (RRule) vEvent.getProperty(RRule.RRULE); 
			recurrence = new DaishoCalendarRecurrence(rrule, getStartDate()); 
			return recurrence.isRepeat();
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
	}
	
	public GregorianCalendar getRepeatFromDate(){
		return recurrence.getStartDate();
	}
	
	public GregorianCalendar getRepeatToDate(){
		return recurrence.getFinalDate();
	}
	
	public int getNoOfOccurrences(){
		return recurrence.getNumberOfOccurrence();
	}
	
	public int getInterval(){
		return recurrence.getInterval();
	}
	
	public Integer getSetPos(){
		return recurrence.getSetPos();
	}
	
	public Integer getDay(){
		return recurrence.getDay();
	}
	
	public Integer getMonth(){
		return recurrence.getMonth();
	}
	
	public Integer getAllDays(){
		return recurrence.getAllDays();
	}
	
	public Integer getMonthDay(){
		return recurrence.getMonthDay();
	}
	
	public String getFrequency(){
		return recurrence.getFrequency();
	}
	
	public int getStartDateDayOfWeek(){
		return recurrence.getStartDateDayOfWeek();
	}
	
	/**
	 * Pairs each excluded occurrence with its replacement by position, through
	 * DaishoCalendarRecurrenceExceptions. Without EXDATE the result is empty even if RDATE lines
	 * exist; RDATE is optional and is passed as null when absent.
	 */
	public List<Pair<GregorianCalendar, GregorianCalendar>> getExceptionsAndReplacements(){
				
		ExDate exceptionDates = (ExDate) vEvent.getProperty(ExDate.EXDATE);
		RDate replacementDates = (RDate) vEvent.getProperty(RDate.RDATE);
		
		if(exceptionDates == null){
			return new ArrayList<Pair<GregorianCalendar, GregorianCalendar>>();
		}
		// Every EXDATE and RDATE line is read, so the pairing by position covers all of them.
		exceptionDates = new ExDate(allDates(vEvent.getProperties(ExDate.EXDATE)));
		if(replacementDates != null){
			replacementDates = new RDate(allDates(vEvent.getProperties(RDate.RDATE)));
		}
		
		DaishoCalendarRecurrenceExceptions dcre = new DaishoCalendarRecurrenceExceptions(exceptionDates, replacementDates);
		return dcre.getExceptionsAndReplacements();
	}
	
	/** The dates of all the given EXDATE or RDATE lines, in the first line's time zone. */
	private static DateList allDates(PropertyList lines){
		// The caller passes only a list it found non-empty, so a first line exists; its value type
		// and time zone are used for the merged list.
		DateList first = ((DateListProperty) lines.get(0)).getDates();
		DateList all = new DateList(first.getType(), first.getTimeZone());
		for(Object line : lines){
			all.addAll(((DateListProperty) line).getDates());
		}
		return all;
	}
	
	/**
	 * Only the first VALARM is used, and it is cached for the alarm getters.
	 */
	public boolean hasAlarm(){
		ComponentList vAlarms = vEvent.getAlarms();
		if(vAlarms != null && vAlarms.size() > 0){
			vAlarm = (VAlarm) vAlarms.get(0);
			return true;
		}
		return false;
		
	}
	
	/**
	 * A trigger with a duration is relative and is added to the event start, so a 10:00 start with
	 * -PT15M gives 09:45. A trigger without a duration is read as an absolute date-time.
	 */
	public GregorianCalendar getAlarmTime(){
		Trigger trig = vAlarm.getTrigger();

		Dur duration = trig.getDuration();
		
		if(duration == null){
			return DaishoCalendarHelper.getGregorianDate(trig.getDateTime(), tZone);
		}
		
		Date endDate = new Date(duration.getTime(new DateTime(getStartDate().getTime())));
		return DaishoCalendarHelper.getGregorianDate(endDate, tZone);
	}
	
	public int getMinutesBefore(){
		// Fifteen minutes is kept when there is no trigger or the trigger is absolute; otherwise
		// DT_Utils converts the duration.
		int ret = 15;
		if(vAlarm.getTrigger() != null){
			Dur dura = vAlarm.getTrigger().getDuration();
			if(dura != null)
				ret = DT_Utils.getDuraTimeInMinutes(dura);
		}
			
		return ret;
	}
	
	
	public String getOrganizer(){
		// Returns null, not an empty string, when the event has no organizer; otherwise it returns
		// the address lower-cased, with the mailto prefix removed.
		Organizer orga = (Organizer) vEvent.getProperty(Organizer.ORGANIZER);
		if(orga != null)
			return DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(orga.getValue());
		else
			return null;
	}

	public List<String> getEmailsList() {
		return emails;
	}
	
}

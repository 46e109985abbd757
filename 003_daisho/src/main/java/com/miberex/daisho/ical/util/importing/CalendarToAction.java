package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.sync.util.ParsingError;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;

/**
 * Some functions to populate a blank action given a calendar object.
 * 
 */
public class CalendarToAction {

	/**
	 * Populates the DO_Action object passed using the supplied ToDo event.
	 * 
	 * @param todo the todo event to read.
	 * @param version the version.
	 * @param action the blank DO_Action object to fill.
	 * 
	 * @return the parsing error, if it occurs. Otherwise null.
	 */
	public static ParsingError setToDoValues(VToDo todo, CalendarConverter.Version version, DO_Action action) {
		ParsingError error = TodoFunctions.getUnsupportedFields(todo);
		if (error != null) {
			// The summary is prefixed so the error shows which item failed.
			return addSummary(error, todo);
		}

		// This first function sets the description and
		// optional fields and ensures that if there are
		// any show-stopping ones that processing stops.
		
		error = setSharedValues(todo, version, action);
		if (error != null) {
			return addSummary(error, todo);
		}
		setEntryType(todo, action);
		setCompleted(todo, action);
		setDue(todo, action);
		setDuration(todo, action);
		
		return null;
	}

	/*
	 * Set the entry type for a todo item.
	 */
	public static void setEntryType(VToDo todo, DO_Action action) {
		action.setEntryType(E_Action_Entry_Type.TODO, false);
	}
	
	/*
	 * Set whether complete or not.
	 */
	public static void setCompleted(VToDo todo, DO_Action action) {
		boolean complete = TodoFunctions.isComplete(todo);
		action.setFinished(complete);
	}
	
	/*
	 * Set the due date.
	 */
	public static void setDue(VToDo todo, DO_Action action) {
		GregorianCalendar due = TodoFunctions.getDueDate(todo);
		if (due == null){
			due = DT_Utils.MAX_DATE_GREGORIAN;
		}
		action.setDue(due);
	}
	
	/*
	 * Set the duration.
	 */
	public static void setDuration(VToDo todo, DO_Action action) {
		GregorianCalendar end = TodoFunctions.getEndDateFromDuration(todo);
		if (end != null){
			action.setEnd(end);
		}
	}

	/**
	 * Populates the DO_Action object passed using the supplied Event.
	 * 
	 * @param event the event to read.
	 * @param version the version.
	 * @param action the blank DO_Action object to fill.
	 * 
	 * @return the parsing error, if it occurs. Otherwise null.
	 */
	public static ParsingError setEventValues(VEvent event, CalendarConverter.Version version, DO_Action action) {		
		
		// This first function will populate the object
		// and ensure that if any show-stopping problems
		// occur then the processing stops.
		ParsingError error = setSharedValues(event, version, action);
		if (error != null) {
			return addSummary(error, event);
		}
		// Set specific values
		setEntryType(event, action);
		setEndDate(event, action);
		setAlarm(event, action);
		
		return null;
	}

	/*
	 * Set the entry type of an event. 
	 */
	public static void setEntryType(VEvent event, DO_Action action) {
		E_Action_Entry_Type type = EventFunctions.getEntryType(event);
		action.setEntryType(type, false);
		// The day-event flag is kept in step with the entry type.
		action.setDayEvent(type == E_Action_Entry_Type.DAY_EVENT);
	}

	/*
	 * Sets the ending date for the event. 
	 */
	public static void setEndDate(VEvent event, DO_Action action) {
		// getEnd may return a calendar that is changed in place below, so it must not be shared
		// with other callers.
		GregorianCalendar date = EventFunctions.getEnd(event);
		E_Action_Entry_Type type = EventFunctions.getEntryType(event);
		if (type == E_Action_Entry_Type.DAY_EVENT) {
			// Day event ends at midnight so we take one minute off.
			date.add(Calendar.MINUTE, -1);
		}
		action.setEnd(date);
	}

	/*
	 * Sets the alarm for the event. 
	 */
	public static void setAlarm(VEvent event, DO_Action action) {
		DO_Alarm alarm = EventFunctions.getAlarm(event);
		
		// The alarm may be null when the event has none.
		action.addForStoring(alarm, null);		
	}
	
	/*
	 * Does processing common to both Events and  ToDos.  
	 */
	
	public static ParsingError setSharedValues(CalendarComponent component, CalendarConverter.Version version, DO_Action action) {
		// Mandatory fields
		setDescription(component, action);
		// The repeat rule is the only shared field that can fail, and it runs before the optional
		// fields so a rejected component is left with only its description set.
		ParsingError error = setRecurrence(component, action);
		if (error != null) {
			return error;
		}
		
		// Optional fields
		setNote(component, action);
		setLocation(component, action);
		setPriority(component, version, action);
		setStartDate(component, action);
		setClass(component, action);
		setOrganizer(component, action);
		setUid(component, action);
		setAttendees(component, action);
		
		return null;
	}
	
	/*
	 * Sets the descriptions for the component.
	 */
	public static void setDescription(CalendarComponent component, DO_Action action){
		String summary = CalComponentFunctions.getSummary(component);
		action.setDesc(summary);
	}
	
	/*
	 * Sets the note for the component.
	 */
	public static void setNote(CalendarComponent component, DO_Action action){
		String description = CalComponentFunctions.getDescription(component);
		action.setNote(description);
	}
	
	/* 
	 * Sets the UID field. 
	 */	
	public static void setUid(CalendarComponent component, DO_Action action){
		String uid = CalComponentFunctions.getUID(component);
		action.setCalendarUID(uid);
	}
	
	/* 
	 * Sets the timestamp field. 
	 */	
	public static void setTimestamp(CalendarComponent component, DO_Action action){
		
	}
	
	/* 
	 * Sets the location field. 
	 */
	
	public static void setLocation(CalendarComponent component, DO_Action action){
		String location = CalComponentFunctions.getLocation(component);
		action.setLocation(location);
	}
	
	/* 
	 * Sets the priority field. 
	 */
	
	public static void setPriority(CalendarComponent component, CalendarConverter.Version version, DO_Action action){
		E_ActionPriority priority = CalComponentFunctions.getPriority(component, version);
		action.setPriority(priority);
	}
	
	/* 
	 * Sets the start date. 
	 */
	public static void setStartDate(CalendarComponent component, DO_Action action){
		GregorianCalendar date = CalComponentFunctions.getStart(component);
		if (date != null){
			action.setStart(date);
		}
		else {
			// Without DTSTART the action keeps its existing start and is marked untimed.
			action.setUntimed(true);
		}
	}
	
	/* 
	 * Sets the organizer.
	 */
	public static void setOrganizer(CalendarComponent component, DO_Action action){
		String organiser = CalComponentFunctions.getOrganizer(component);
		action.setOrganizer(organiser);
	}
	
	/*
	 * Sets the repeat details. 
	 */
	public static ParsingError setRecurrence(CalendarComponent component, DO_Action action){
		
		DA_RepeatEntry entry = action.getRepeat();
		return CalComponentFunctions.setRepeat(component, entry);
	}
	
	/* 
	 * Set whether private or not.
	 */
	
	public static void setClass(CalendarComponent component, DO_Action action){
		boolean isPrivate = CalComponentFunctions.isPrivate(component);
		action.setPrivate(isPrivate);
	}
	
	/* 
	 * Sets the attendees. Attendees are not imported.
	 */
	public static void setAttendees(CalendarComponent component, DO_Action action){
	}
	
	private static ParsingError addSummary(ParsingError error, CalendarComponent component) {
		String summary = CalComponentFunctions.getSummary(component);
		
		// The message key's text is followed directly by the component summary, which may be
		// empty.
		return new ParsingError(Messages.getString("CalendarToAction.0")+summary, error);
	}

}

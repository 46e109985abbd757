package com.miberex.daisho.ical.util.importing;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.Version;

/**
 * Contains utility functions to allow easier access to adapted iCAL objects.
 *
 */
public class CalendarFunctions {

	/**
	 * Gets the timezone for the calendar.
	 * 
	 * @param calendar the calendar object.
	 * 
	 * @return the TimeZone object. If the object has its own time zone, that is used, otherwise the system default. 
	 */
	public static java.util.TimeZone getTimeZone(Calendar calendar) {
		
		VTimeZone tz = (VTimeZone) calendar.getComponent(Component.VTIMEZONE);
		if (tz != null) {
			// Only the first VTIMEZONE is used, even if the calendar defines several.
			net.fortuna.ical4j.model.TimeZone timezone = new net.fortuna.ical4j.model.TimeZone(tz);
			// An ID that Java does not recognise maps to GMT under java.util.TimeZone.getTimeZone.
			return java.util.TimeZone.getTimeZone(timezone.getID());
		}
		// With no VTIMEZONE, the JVM default zone is used.
		return java.util.TimeZone.getDefault();
	}
	
	/**
	 * Get the version.
	 * 
	 * @param calendar the calendar object.
	 * 
	 * @return the VERSION property.
	 */
	public static Version getVersion(Calendar calendar) {
		return calendar.getVersion();
	}
	
	/**
	 * Get the VEvent child.
	 * 
	 * @param calendar the calendar object.
	 * 
	 * @return the VEvent subcomponent.
	 */
	public static VEvent getEvent(Calendar calendar) {
		// Only the first VEVENT is returned, or null if there is none.
		return (VEvent) calendar.getComponent(Component.VEVENT);
	}
	
	/**
	 * Get the VToDo child.
	 * 
	 * @param calendar the calendar object.
	 * 
	 * @return the VToDo subcomponent.
	 */
	public static VToDo getToDo(Calendar calendar) {
		// Only the first VTODO is returned, or null if there is none.
		return (VToDo) calendar.getComponent(Component.VTODO);
	}
}

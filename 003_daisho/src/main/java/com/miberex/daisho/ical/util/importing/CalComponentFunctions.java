package com.miberex.daisho.ical.util.importing;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.ical.util.DateFunctions;
import com.miberex.daisho.ical.util.adapter.OrganizerAdapter;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter;
import com.miberex.daisho.sync.util.ParsingError;

import java.util.GregorianCalendar;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Priority;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;

/**
 * Contains utility functions to allow easier access to adapted iCAL objects.
 *
 */
public class CalComponentFunctions {

	static private final String EMPTY = ""; //$NON-NLS-1$

	/**
	 * Gets the summary.
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return the summary as a string.
	 */
	public static String getSummary(CalendarComponent component) {
		return(getEventPropertyValue(component, Summary.SUMMARY));
	}
	
	/**
	 * Gets the description.
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return the description as a string.
	 */
	public static String getDescription(CalendarComponent component) {
		return(getEventPropertyValue(component, Description.DESCRIPTION));
	}
	
	/**
	 * Gets the location.
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return the location as a string.
	 */
	public static String getLocation(CalendarComponent component) {
		return(getEventPropertyValue(component, Location.LOCATION));
	}
	
	/**
	 * Gets the priority.
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return the priority.
	 */
	public static E_ActionPriority getPriority(CalendarComponent component, CalendarConverter.Version version) {
		
		Priority priority = (Priority) component.getProperty(Property.PRIORITY);
		
		if (priority != null) {
						
			// Any level not matched below, including 0 for undefined, falls through to NORMAL.
			int level = priority.getLevel();
			
			if (version == CalendarConverter.Version.ICAL) {
				// ICAL: 1-3 has high, 4-6 is normal 7-9 is low.
				
				switch (level) {
				case 1:
				case 2:
				case 3:
					return E_ActionPriority.HIGH;
					
				case 7:
				case 8:
				case 9:
					return E_ActionPriority.LOW;

				}
			}
			else if (version == CalendarConverter.Version.VCAL) {
				// VCAL: 1 is high, 2 is normal, 3 is low.
				
				switch (level) {
				// In VCAL only 1 and 3 are mapped, so 2 and any other value become NORMAL.
				case 1:
					return E_ActionPriority.HIGH;
					
				case 3:
					return E_ActionPriority.LOW;
				}
			}
		}
		// Also reached when there is no PRIORITY property or the version is neither ICAL nor VCAL.
		return E_ActionPriority.NORMAL;
	}
	
	/**
	 * Gets the start date of the component.
	 * 
	 * @param component the component containing the date.
	 * 
	 * @return the start date.
	 */
	public static GregorianCalendar getStart(CalendarComponent component) {
		
		Date date = getStartDateTime(component);
		// The start date may be null when there is no DTSTART, and setStartDate relies on that
		// null to mark the action untimed.
		return DateFunctions.toGregorian(date);
	}
	
	/*
	 * Gets the start DT, internal format.
	 */
	public static Date getStartDateTime(CalendarComponent component) {
		DtStart startDate = getDtStart(component);
		if (startDate != null) {
			return startDate.getDate();
		}
		else {
			// Callers must allow for null here, since DTSTART is optional.
			return null;
		}
	}

	/*
	 * Gets the DTSTART property of the component.
	 */
	private static DtStart getDtStart(CalendarComponent component) {
		return (DtStart) component.getProperty(Property.DTSTART);
	}

	/**
	 * Gets the organizer email address.
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return the organizer's email address.
	 */
	public static String getOrganizer(CalendarComponent component) {
		Organizer organizer = (Organizer) component.getProperty(Property.ORGANIZER);
		if (organizer != null) {
			OrganizerAdapter adapter = new OrganizerAdapter(organizer);
			return adapter.getEmail();
		}
		// With no ORGANIZER property an empty string is returned, never null.
		return EMPTY;
	}

	/**
	 * Is the Clazz property set in the component?
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return is it set to anything other than PUBLIC?
	 */
	public static boolean isPrivate(CalendarComponent component) {
		Clazz clazz = (Clazz) component.getProperty(Property.CLASS);
		if (clazz != null) {
			// Any class other than PUBLIC, including CONFIDENTIAL and unknown values, counts as
			// private.
			if (!clazz.getValue().equals(Clazz.PUBLIC.getValue())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the UID.
	 * 
	 * @param component the component containing the property.
	 * 
	 * @return the UID.
	 */
	public static String getUID(CalendarComponent component) {
		return(getEventPropertyValue(component, Uid.UID));
	}
	
	/**
	 * Get the timestamp of the object.
	 * 
	 * @param component the component containing the date.
	 * 
	 * @return the timestamp.
	 */
	public static GregorianCalendar getTimestamp(CalendarComponent component) {
		DtStamp stamp = (DtStamp) component.getProperty(Property.DTSTAMP);
		if (stamp != null) {
			GregorianCalendar cal = new GregorianCalendar();
			Date date = stamp.getDateTime();
			cal.setTime(date);
			return cal;
		}
		return null;
	}
	
	/**
	 * Get the repeat component.
	 * 
	 * @param component the component with the RRULE property.
	 * @param entry the DA_RepeatEntry to populate.
	 * 
	 * @return any error in parsing.
	 */
	public static ParsingError setRepeat(CalendarComponent component, DA_RepeatEntry entry) {
		
		RRule rrule = (RRule) component.getProperty(Property.RRULE);
		
		// Existing repeat rules are cleared before reading, so a component without RRULE leaves
		// the entry non-repeating.
		entry.clearRepeatRules();
		if (rrule != null) {
			
			ParsingError error = RRuleFunctions.getUnsupportedFields(rrule);
			
			if (error != null) {
				// On an unsupported RRULE the entry is left cleared and unmarked, so no partial
				// repeat data is stored.
				return error;
			}
			
			entry.markAsRepeat(true);
			
			RRuleAdapter adapter = new RRuleAdapter(rrule);
			
			entry.setRptMainType(adapter.getRepeatType());
			// The repeat range starts at DTSTART, which may be null when the component has none.
			entry.setRptFromDT(getStartDateTime(component));
			entry.setRptToDT(adapter.getEndDate());
			entry.setRptN_Times(adapter.getRepetitionCount());
			entry.setRptInterval(adapter.getInterval());
			
			RRuleAdapter.Frequency freq = adapter.getFrequency();
				
			switch (freq) {
			
			case DAILY:
				entry.setDailyPattern(adapter.getDailyPattern(), adapter.getInterval());
				break;
			case WEEKLY:
				int pattern = adapter.getWeeklyPattern();
				
				// If pattern is blank (0) then populate with day of DtStart.
				if (pattern == 0) {
					pattern = RRuleFunctions.getWeeklyPattern(getDtStart(component));
				}
				
				entry.setWeeklyPattern(pattern);
				break;
			case MONTHLY:
				int dayOfWeek = adapter.getMonthlyDayOfWeek();
				
				// A positive day of week means a rule like "second Tuesday"; otherwise a fixed day
				// of the month is used.
				if (dayOfWeek > 0) {
					int occurrence = adapter.getMonthlyOccurrence();
					entry.setMonthlyPattern_DayOfWeek(occurrence, dayOfWeek);
				}
				else {
					int dayOfMonth = adapter.getMonthlyDate();
					// A negative day of month means none was given in the rule, so the day of
					// DTSTART is used.
					if (dayOfMonth < 0) {
						dayOfMonth = DateFunctions.getDayOfMonth(getDtStart(component));
					}
					entry.setMonthlyPattern_DayOfMonth(dayOfMonth);
				}
				
				break;
			case YEARLY:
				// The month is resolved with DTSTART available, for rules that name no month.
				RRuleAdapter.Month dt = adapter.getMonth(getDtStart(component));
				
				dayOfWeek = adapter.getMonthlyDayOfWeek();
				
				if (dayOfWeek > 0) {
					int occurrence = adapter.getMonthlyOccurrence();
					entry.setAnnualPatternDay(occurrence, dayOfWeek, dt.javaCalMonth);
				}
				else {
					int dayOfMonth = adapter.getMonthlyDate();
					if (dayOfMonth < 0) {
						dayOfMonth = DateFunctions.getDayOfMonth(getDtStart(component));
					}
					entry.setAnnualPatternDate(dayOfMonth, dt.javaCalMonth);
				}
				break;
			// Other frequencies keep only the common fields set above.
			default:
			}
		}
		
		return null;
	}

	/*
	 * Gets the property value from the component.
	 */
	public static String getEventPropertyValue(CalendarComponent component, String name) {
		
		if (component != null){
			Property property = component.getProperty(name);
			
			if (property != null) {
				// Values are decoded according to the property's ENCODING and CHARSET parameters,
				// so quoted-printable text from older formats reads as plain text.
				EncodingFactory.Codec codec = EncodingFactory.getCodecForProperty(property);
				String value = property.getValue();
				value = codec.decode(value);
				return value;
			}
		}
		// A null component or an absent property gives an empty string, never null.
		return(EMPTY);
	}
}

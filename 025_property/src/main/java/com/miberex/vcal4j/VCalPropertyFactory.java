/*
 * Chooses the property class by name, ignoring case: AALARM, RRULE and EXRULE get this package's
 * own classes, and every other name goes to ical4j's PropertyFactoryImpl singleton. Both
 * createProperty methods test the names in the same order. One makes an empty property, and the
 * other builds it from parameters and a value.
 */
package com.miberex.vcal4j;

import com.miberex.vcal4j.property.AAlarm;
import com.miberex.vcal4j.property.ExRule;
import com.miberex.vcal4j.property.RRule;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.PropertyFactoryImpl;

/**
 * Makes the vCalendar 1.0 properties: AALARM, and RRULE/EXRULE whose values use the vCalendar
 * recurrence syntax. Any other name goes to the ical4j factory.
 */
public class VCalPropertyFactory implements PropertyFactory {

	private static final long serialVersionUID = 1L;

	public static final String AALARM = "AALARM"; //$NON-NLS-1$

	/**
	 * Created eagerly and has no fields, so the one instance can be registered with
	 * VCalendarBuilder and shared.
	 */
	private static final VCalPropertyFactory instance = new VCalPropertyFactory();

	public static VCalPropertyFactory getInstance() {
		return instance;
	}

	public Property createProperty(String name) {
		if (AALARM.equalsIgnoreCase(name)) {
			return new AAlarm();
		}
		// Because of equalsIgnoreCase, "rrule" or "RRule" also gets this package's RRule rather
		// than ical4j's.
		if (Property.RRULE.equalsIgnoreCase(name)) {
			return new RRule();
		}
		if (Property.EXRULE.equalsIgnoreCase(name)) {
			return new ExRule();
		}
		return PropertyFactoryImpl.getInstance().createProperty(name);
	}

	public Property createProperty(String name, ParameterList parameters, String value)
			throws IOException, URISyntaxException, ParseException {
		if (AALARM.equalsIgnoreCase(name)) {
			return new AAlarm(parameters, value);
		}
		if (Property.RRULE.equalsIgnoreCase(name)) {
			return new RRule(parameters, value);
		}
		if (Property.EXRULE.equalsIgnoreCase(name)) {
			return new ExRule(parameters, value);
		}
		return PropertyFactoryImpl.getInstance().createProperty(name, parameters, value);
	}
}

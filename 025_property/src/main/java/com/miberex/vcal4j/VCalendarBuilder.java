/*
 * Reads vCalendar 1.0 through ical4j's CalendarBuilder, changed in three ways when it is built.
 * First, a wrapping parser puts a RecurHandler between CalendarParserImpl and the builder's
 * handler, and that handler rewrites RRULE and EXRULE values into iCalendar syntax before the
 * builder sees them. Second, the property registry maps only AALARM. Third, the parameter registry
 * maps only CHARSET.
 */
package com.miberex.vcal4j;

import com.miberex.vcal4j.model.Recur;
import com.miberex.vcal4j.parameter.Charset;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarParser;
import net.fortuna.ical4j.data.CalendarParserImpl;
import net.fortuna.ical4j.data.ContentHandler;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.ParameterFactoryRegistry;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

/**
 * Reads vCalendar 1.0 text into an ical4j Calendar: AALARM comes from {@link VCalPropertyFactory},
 * CHARSET parameters become {@link Charset}, and RRULE/EXRULE values in the vCalendar syntax are
 * read with {@link Recur} and handed on in the iCalendar syntax (ical4j's RRule.setValue is final,
 * so the builder's RRULE is the ical4j one).
 */
public class VCalendarBuilder extends CalendarBuilder {

	public VCalendarBuilder() {
		// Each builder gets new registries, a new time-zone registry and its own VCalParser, so
		// builders share none of this state.
		super(new VCalParser(), createPropertyFactories(), createParameterFactories(),
				TimeZoneRegistryFactory.getInstance().createRegistry());
	}

	private static PropertyFactoryRegistry createPropertyFactories() {
		PropertyFactoryRegistry registry = new PropertyFactoryRegistry();
		// RRULE and EXRULE are left unregistered, since RecurHandler passes their values on
		// already in iCalendar syntax.
		registry.register(VCalPropertyFactory.AALARM, VCalPropertyFactory.getInstance());
		return registry;
	}

	private static ParameterFactoryRegistry createParameterFactories() {
		ParameterFactoryRegistry registry = new ParameterFactoryRegistry();
		registry.register(Charset.CHARSET, Charset.FACTORY);
		return registry;
	}

	/**
	 * The ical4j parser, with RRULE/EXRULE values turned from vCalendar into iCalendar syntax.
	 */
	private static class VCalParser implements CalendarParser {

		private final CalendarParser parser = new CalendarParserImpl();

		public void parse(InputStream in, ContentHandler handler) throws IOException, ParserException {
			parser.parse(in, new RecurHandler(handler));
		}

		public void parse(Reader in, ContentHandler handler) throws IOException, ParserException {
			parser.parse(in, new RecurHandler(handler));
		}
	}

	/**
	 * Passes every event unchanged to the wrapped handler, except property values of RRULE or
	 * EXRULE, which it rewrites. A new one is made for each parse call, so propertyName is never
	 * shared between parses.
	 */
	private static class RecurHandler implements ContentHandler {

		private final ContentHandler handler;

		/**
		 * Set by startProperty and read by the next propertyValue call, so it depends on the
		 * parser reporting a property's name before its value.
		 */
		private String propertyName;

		RecurHandler(ContentHandler handler) {
			this.handler = handler;
		}

		public void startCalendar() {
			handler.startCalendar();
		}

		public void endCalendar() {
			handler.endCalendar();
		}

		public void startComponent(String name) {
			handler.startComponent(name);
		}

		public void endComponent(String name) {
			handler.endComponent(name);
		}

		public void startProperty(String name) {
			propertyName = name;
			handler.startProperty(name);
		}

		public void propertyValue(String value) throws URISyntaxException, ParseException, IOException {
			if (Property.RRULE.equalsIgnoreCase(propertyName) || Property.EXRULE.equalsIgnoreCase(propertyName)) {
				// Recur reads the vCalendar form, and its inherited toString gives the iCalendar
				// form. For example, "W2 MO TU #10" becomes weekly with interval 2, days MO and
				// TU, and count 10. A bare "D1" gets Recur's default count of 2, and a malformed
				// rule throws ParseException out of the parse.
				value = new Recur(value).toString();
			}
			handler.propertyValue(value);
		}

		public void endProperty(String name) {
			handler.endProperty(name);
		}

		public void parameter(String name, String value) throws URISyntaxException {
			handler.parameter(name, value);
		}
	}
}

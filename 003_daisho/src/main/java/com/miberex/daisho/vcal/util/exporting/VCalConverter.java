package com.miberex.daisho.vcal.util.exporting;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.ical.util.CalendarConverter;
import com.miberex.daisho.ical.util.builder.ICalBuilder;
import com.miberex.daisho.ical.util.builder.ICalComponentBuilder;
import com.miberex.daisho.ical.util.builder.IEventBuilder;
import com.miberex.daisho.ical.util.builder.IRRuleBuilder;
import com.miberex.daisho.ical.util.builder.ITodoBuilder;
import com.miberex.daisho.ical.util.exporting.CalComponentBuilder;
import com.miberex.daisho.ical.util.exporting.EventBuilder;
import com.miberex.daisho.ical.util.exporting.TodoBuilder;
import com.miberex.vcal4j.VCalendarBuilder;

import java.io.IOException;
import java.io.Reader;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

public class VCalConverter {
	
	/**
	 * Static fields initialize in textual order, so each builder must stay declared before the one
	 * it is passed to, or that one would receive null.
	 */
	private static final ICalBuilder calendarBuilder = new VCalBuilder();
	private static final IEventBuilder eventBuilder = new EventBuilder();
	private static final ITodoBuilder todoBuilder = new TodoBuilder();
	private static final IRRuleBuilder rRuleBuilder = new VCalRRuleBuilder();
	private static final ICalComponentBuilder calComponentBuilder = new CalComponentBuilder( rRuleBuilder );
	private static final VCalActionConverter converter = new VCalActionConverter( calendarBuilder, eventBuilder, todoBuilder, calComponentBuilder );
	private static final VCalendarBuilder builder = new VCalendarBuilder();
	
	public static Calendar toCalendar( DO_Action action, CalendarConverter.Compatibility compatibility ) {
		return converter.getCalendar( action, compatibility );
	}
	
	public static Calendar read( Reader reader ) throws IOException, ParserException {
		return builder.build( reader );
	}

}

/*
 * Holds an attendee's optional display name and e-mail address and turns them into an ical4j
 * Attendee property with a mailto value.
 */
package com.miberex.daisho.ical.util.adapter;

import java.net.URISyntaxException;

import net.fortuna.ical4j.model.property.Attendee;

public class AttendeeAdapter extends CalAddressAdapter
{
	public AttendeeAdapter(String emailAddress)
	{
		this(null, emailAddress);
	}
	
	public AttendeeAdapter(String name, String emailAddress)
	{
		super(name, emailAddress);
	}
	
	public AttendeeAdapter(Attendee attendee)
	{
		super(attendee);
	}
	
	public Attendee getAttendee() throws URISyntaxException
	{
		Attendee attendee = new Attendee(getMailtoURI());
		// A null CN, which comes from an empty name, is skipped by addParameter, so the attendee
		// then carries only its address.
		addParameter(attendee, getCN());
		
		return attendee;
	}
}

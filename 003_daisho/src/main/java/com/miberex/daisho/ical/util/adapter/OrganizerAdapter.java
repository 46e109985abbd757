/*
 * Converts between an organizer's name, e-mail address and optional sent-by address and an ical4j
 * Organizer property. Both addresses are stored without a scheme prefix, and getOrganizer rebuilds
 * mailto URIs, adding CN and SENT-BY only when their values are non-empty.
 */
package com.miberex.daisho.ical.util.adapter;

import com.miberex.daisho.core.utils.StringFunctions;

import java.net.URI;
import java.net.URISyntaxException;

import net.fortuna.ical4j.model.parameter.SentBy;
import net.fortuna.ical4j.model.property.Organizer;

public class OrganizerAdapter extends CalAddressAdapter
{
	final String sentBy;
	
	public OrganizerAdapter(String emailAddress)
	{
		this(null,emailAddress);
	}
	public OrganizerAdapter(String name, String emailAddress)
	{
		this(name, emailAddress, null);
	}
	public OrganizerAdapter(String name, String emailAddress, String sentBy)
	{
		super(name,emailAddress);
		this.sentBy = stripMailto(sentBy);
	}
	public OrganizerAdapter(Organizer organizer)
	{
		super(organizer);
		this.sentBy = getSentBy(organizer);
	}
	
	public Organizer getOrganizer() throws URISyntaxException
	{
		Organizer organizer = new Organizer(getMailtoURI());
		addParameter(organizer, getCN());
		addParameter(organizer, getSentBy());

		return organizer;
	}

	public SentBy getSentBy() 
	{
		if(StringFunctions.notEmpty(sentBy))
		{
			// URI.create reports bad syntax with an unchecked IllegalArgumentException, unlike the
			// checked exception thrown by getMailtoURI.
			URI sentByURI = URI.create("mailto:" + sentBy);
			return new SentBy(sentByURI);
		}
		else
			return null;
	}
	public String getSentByString()
	{
		return sentBy;
	}
	public static String getSentBy(Organizer organizer) 
	{
		if(organizer != null)
		{
			SentBy sentByParam = (SentBy) organizer.getParameter("SENT-BY"); //$NON-NLS-1$
			if(sentByParam != null)
			{
				String uri = sentByParam.getValue();
				return stripMailto(uri);
			}
		}
		return null;
	}
}

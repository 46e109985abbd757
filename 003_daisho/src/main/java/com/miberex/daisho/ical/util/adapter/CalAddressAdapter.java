package com.miberex.daisho.ical.util.adapter;

import com.miberex.daisho.core.utils.StringFunctions;

import java.net.URI;
import java.net.URISyntaxException;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.parameter.Cn;

/**
 * <code>CalAddressAdapter</code> can import and export CAL-ADDRESS elements
 * from an iCalendar format file.
 * 
 */
public abstract class CalAddressAdapter
{
	/**
	 * Both fields are final, so each adapter keeps the values it was built with.
	 */
	final String name;
	final String email;
	
	public CalAddressAdapter(String emailAddress)
	{
		this(null,emailAddress);
	}
	
	public CalAddressAdapter(String name, String emailAddress)
	{
		this.name = name;
		// Any scheme prefix is removed here, so getMailtoURI must add "mailto:" back on.
		this.email = stripMailto(emailAddress);
	}
	
	/**
	 * Imports a CAL-ADDRESS iCalendar property into the Daisho proxy class.
	 * 
	 * @param calAddress
	 *            property representing a CAL-ADDRESS in iCalendar
	 */
	public CalAddressAdapter(Property calAddress)
	{
		// A null property leaves both email and name null.
		this.email = getEmail(calAddress);
		this.name = getCN(calAddress);
	}
	
	/**
	 * Returns null for an empty name, and addParameter then skips it.
	 */
	public Cn getCN()
	{
		if(StringFunctions.notEmpty(name))
			return new Cn(name);
		else
			return null;
	}
	
	public String getCNString()
	{
		return name;
	}
	
	/**
	 * Builds the mailto URI from the Daisho proxy class
	 * 
	 * @return URI representing a CAL-ADDRESS in iCalendar
	 * @throws URISyntaxException
	 *             no e-mail address is set
	 */
	public URI getMailtoURI() throws URISyntaxException
	{		
		// An empty or null address fails here instead of producing a bare "mailto:" URI.
		if(StringFunctions.notEmpty(email))
			return new URI("mailto:" + email);
		else
			throw new URISyntaxException("email", Messages.getString("CalAddressAdapter.2")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getEmail()
	{
		return email;
	}
	
	/**
	 * Null on either side does nothing, so optional parameters can be passed straight in.
	 */
	public static void addParameter(Property property, Parameter parameter)
	{
		if(property != null && parameter != null)
		{
			ParameterList params = property.getParameters();
			params.add(parameter);
		}
	}
	
	public static String getCN(Property calAddress)
	{
		if(calAddress != null)
		{
			// The cast assumes any CN parameter is a Cn instance.
			Cn cn = (Cn) calAddress.getParameter("CN"); //$NON-NLS-1$
			if(cn != null)
				return cn.getValue();
		}
		
		return null;
	}
	
	public static String getEmail(Property calAddress)
	{
		if(calAddress != null)
		{
			String uri = calAddress.getValue();
			return stripMailto(uri);
		}
		else
			return null;
	}
	
	public static String stripMailto(String uri)
	{
		if(uri != null)
		{
			// The greedy pattern drops everything up to the last colon, so "mailto:a@b" becomes
			// "a@b"; an address that itself holds a colon also loses its first part.
			uri = uri.replaceAll(".*:", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return uri;
	}
}

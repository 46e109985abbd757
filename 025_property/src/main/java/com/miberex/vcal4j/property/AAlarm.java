/*
 * Models a vCalendar AALARM property holding a date-time, an optional snooze duration and a repeat
 * count. The string constructors pass through setValue, which splits the text on ';' and fills the
 * fields by position through the private helpers. Parts that are absent keep their defaults, null
 * or -1. getValue writes the fields back in the same order, each followed by ';'.
 */
package com.miberex.vcal4j.property;

import com.miberex.daisho.core.utils.StringFunctions;
import com.miberex.vcal4j.VCalPropertyFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.ValidationException;

public class AAlarm extends Property {

	private static final long serialVersionUID = -3844335824815888365L;

	DateTime dateTime = null;
	
	Dur snoozeDuration = null;
	
	/**
	 * -1 marks an unset count, and getValue writes nothing for any negative value.
	 */
	int repeatCount = -1;

	public AAlarm() {
		super("AALARM", new ParameterList(), VCalPropertyFactory.getInstance());
	}
	
	public AAlarm(String value) throws IOException, URISyntaxException, ParseException {
		this(new ParameterList(), value);
	}

	public AAlarm(ParameterList parameters, String value) throws IOException,
			URISyntaxException, ParseException {
		super("AALARM", parameters, VCalPropertyFactory.getInstance());
		setValue(value);
	}

	public AAlarm(DateTime theDateTime, int theRepeatCount)
	{
		this();
		setDateTime(theDateTime);
		setRepeatCount(theRepeatCount);
	}

	
	
	/**
	 * @return the dateTime
	 */
	public DateTime getDateTime() {
		return dateTime;
	}

	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * @return the snoozeDuration
	 */
	public Dur getSnoozeDuration() {
		return snoozeDuration;
	}

	/**
	 * @param snoozeDuration the snoozeDuration to set
	 */
	public void setSnoozeDuration(Dur snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}

	/**
	 * @return the repeatCount
	 */
	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * @param repeatCount the repeatCount to set
	 */
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	/*
	 * Should look like: iCal-datetime [";" duration] [";" repeat]. 
	 * @see net.fortuna.ical4j.model.Content#setValue(java.lang.String)
	 */
	public void setValue(final String value) throws IOException, URISyntaxException, ParseException 
	{
		// split drops trailing empty strings, so for "D;;3" values is ["D","","3"], while "D;;"
		// yields just ["D"].
		String[] values = value.split(";");
		
		setDateTime(values);
		
		setSnoozeDuration(values);
		
		setRepeatCount(values);
	}
	
	private void setDateTime(String[] values) throws ParseException
	{
		if (values.length > 0) {
			dateTime = new DateTime(values[0]);			
		}			
	}

	private void setSnoozeDuration(String[] values)
	{
		if (values.length > 1) {
			String dur = values[1];
			// An empty middle part, as in "D;;3", leaves snoozeDuration unchanged instead of
			// parsing an empty Dur.
			if (StringFunctions.notEmpty(dur))
			{
				snoozeDuration =   new Dur(dur);
			}
		}			
	}
	
	private void setRepeatCount(String[] values)
	{
		if (values.length > 2) {
			// A non-numeric third part makes parseInt throw NumberFormatException, which setValue
			// does not declare.
			repeatCount = Integer.parseInt(values[2]);
		}			
	}

	/* (non-Javadoc)
	 * @see net.fortuna.ical4j.model.Property#validate()
	 */
	public void validate() throws ValidationException 
	{
		// Validation never rejects anything; it switches a local date-time to UTC in place.
		if (dateTime != null && !dateTime.isUtc())
		{
			dateTime.setUtc(true);
		}
	}
	
	public String getValue()
	{
		StringBuffer toString = new StringBuffer();
		
		toString.append(dateTime);
		
		toString.append(';');
		
		if (snoozeDuration != null)
			toString.append(snoozeDuration);
	
		toString.append(';');
		
		if (repeatCount >= 0)
			toString.append(repeatCount);

		// The trailing ';' is always written, so a count of 3 with no snooze gives "<dt>;;3;".
		toString.append(';');
		return toString.toString();
	}
}

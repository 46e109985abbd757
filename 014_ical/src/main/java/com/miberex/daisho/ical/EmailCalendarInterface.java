/*
 * Reads an iCalendar attachment of a mail with ical4j and acts on it: it answers an invitation,
 * fills a CalendarComposite with the event details, and adds or removes the matching action. The
 * file constructor parses the file into iCal. On a parse error it rewrites date-only RECURRENCE-ID
 * lines into a temporary file and parses that copy instead. replyToInvitation fills newCal with a
 * METHOD:REPLY calendar and queues it as a text/calendar attachment on a new mail to the
 * organizer. Actions are matched to the first VEVENT by UID through DH_Action_Handler. The two
 * static helpers search lists of relationship/contact pairs.
 */
package com.miberex.daisho.ical;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Attach_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_MailCalendarStatus;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.ical.obj.DaishoCalendarHelper;
import com.miberex.daisho.v.Activator;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

public class EmailCalendarInterface
{

	/**
	 * Regex character class for space, tab, newline, form feed and carriage return, repeated zero
	 * or more times; MAIL_TO embeds it so that blanks after the scheme are stripped along with it.
	 */
	final static public String ZERO_WHITE_SPACE_OR_MORE = "[ \t\n\f\r]*";

	final static public String ONE_WHITE_SPACE_OR_MORE = "[ \t\n\f\r]+";

	/**
	 * Regex, not a literal, used by formatAsEmailAddress after lower-casing, so "MAILTO:" followed
	 * by any blanks is removed as a whole.
	 */
	final static public String						MAIL_TO			= "mailto:" + ZERO_WHITE_SPACE_OR_MORE;

	final static public String						ICALENDAR_EXT	= ".ics";

	/**
	 * The .ics file being read. patchICal replaces it with the patched temporary copy, and
	 * addToCalendar re-reads whatever it points to. It stays null with the Calendar constructor.
	 */
	private File									file;

	/**
	 * The mail that carried the calendar; null with the Calendar constructor, so replyToInvitation
	 * and addToCalendar need the file constructor.
	 */
	private DO_Mail									email;

	/**
	 * Parsed incoming calendar. Every reading method takes its first VEVENT. It stays null when
	 * both the first parse and the patched parse fail.
	 */
	private net.fortuna.ical4j.model.Calendar		iCal;

	/**
	 * Outgoing reply calendar, filled only by replyToInvitation.
	 */
	private net.fortuna.ical4j.model.Calendar		newCal;

	public static final String						TEXT_CALENDAR	= "text/calendar";

	public static final String						RECURRENCE_ID	= "RECURRENCE-ID";

	public static final String						EMPTY_STRING	= "";

	/**
	 * Appended to a date-only RECURRENCE-ID line, so a value ending in YYYYMMDD becomes
	 * YYYYMMDDT000000z, which the parser then accepts as a date-time.
	 */
	public static final String						TIME_FIELD		= "T" + "000000" + "z";

	/**
	 * Built once at class load from a message, the plugin version, "//" and the upper-cased
	 * default language, for example "EN" under an English locale.
	 */
	public static final String						ProdID			= Messages
			.getString("EmailCalendarInterface.0") + Activator.getPluginVersion() + "//" + Locale.getDefault().getLanguage().toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$

	public EmailCalendarInterface(File file, DO_Mail email)
	{
		this.file = file;
		this.email = email;
		this.newCal = new net.fortuna.ical4j.model.Calendar();
		try
		{
			CalendarBuilder builder = new CalendarBuilder();
			iCal = builder.build(new FileReader(file));
		}
		catch (Exception e)
		{
			// Only a parse error triggers the patch-and-retry path. Any other failure, such as a
			// missing file, is printed and leaves iCal null.
			if (e instanceof ParserException)
			{
				try
				{
					patchICal(file);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
			else
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the file line by line into a temporary file, adding a midnight UTC time to date-only
	 * RECURRENCE-ID lines, then parses the copy into iCal. A failure here propagates to the
	 * constructor, which prints it.
	 */
	private void patchICal(File icsFile) throws Exception
	{
		File tempFile = File.createTempFile("tempo", "ics"); //$NON-NLS-1$ //$NON-NLS-2$
		PrintWriter wrt = new PrintWriter(tempFile);
		BufferedReader rdr = new BufferedReader(new FileReader(icsFile));
		String currentLine = EMPTY_STRING;
		while ((currentLine = rdr.readLine()) != null)
		{
			if (currentLine.contains(RECURRENCE_ID))
			{
				// The test looks for "T" anywhere in the line, so a line that already carries a
				// time, or a parameter such as TZID, is copied unchanged.
				if (!currentLine.contains("T"))
				{
					currentLine = currentLine + TIME_FIELD; // time set to 00:00:00z
				}
			}
			wrt.println(currentLine);
		}
		wrt.close();
		// Pointing file at the patched copy makes addToCalendar import the same text that parsed
		// successfully here.
		this.file = tempFile;
		CalendarBuilder builder = new CalendarBuilder();
		iCal = builder.build(new FileReader(tempFile));
	}

	/**
	 * Wraps an already parsed calendar. file and email stay null, so only the methods that read
	 * iCal alone (display, UID lookup, replyRequested) have what they need.
	 */
	public EmailCalendarInterface(Calendar iCal)
	{
		this.newCal = new net.fortuna.ical4j.model.Calendar();
		this.iCal = iCal;
	}

	/**
	 * @return the email
	 */
	public DO_Mail getMail()
	{

		return email;
	}

	public void replyToInvitation(int status)
	{
		// Nothing happens unless replyRequested finds one of the user's accounts among the
		// attendees with RSVP=TRUE.
		if (replyRequested() == E_ICalReply.REPLY_REQUESTED.getCode())
		{

			boolean doReply = true;
			try
			{
				String UID = null;

				// A VEVENT without a UID property ends the method through the outer catch, before
				// anything is stored.
				UID = iCal.getComponent("VEVENT").getProperty("UID").getValue(); //$NON-NLS-1$ //$NON-NLS-2$
				if (UID == null)
				{
					return;
				}

				// The reply header is METHOD:REPLY, the PRODID built from ProdID and VERSION:2.0.
				Method method = Method.REPLY;
				newCal.getProperties().add(method);

				ProdId pid = new ProdId();
				pid.setValue(ProdID);
				newCal.getProperties().add(pid);
				newCal.getProductId().setValue(ProdID);
				Version version = Version.VERSION_2_0;
				newCal.getProperties().add(version);
				Component vevent = new VEvent();
				Property uid = new Uid();
				Property org = new Organizer();

				Clazz clazz = Clazz.PRIVATE;

				uid.setValue(UID);
				try
				{
					org
					.setValue("MAILTO:" + DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(iCal.getComponent("VEVENT").getProperty("ORGANIZER").getValue())); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (Exception e)
				{
					org
					.setValue("MAILTO:" + email.getFromAddress()); //$NON-NLS-1$
				}
				Property me = new Attendee();
				PartStat stat = null;
				// Maps the status code to a PARTSTAT and records the same choice on the received
				// mail. That mail is stored at once, so the status is saved before the reply is
				// built or sent.
				if (status == E_ICalStatus.STATUS_ACCEPTED.getCode())
				{
					stat = PartStat.ACCEPTED;
					email.setCalendarStatus(E_MailCalendarStatus.ACCEPTED);
				}
				else if (status == E_ICalStatus.STATUS_DECLINED.getCode())
				{
					stat = PartStat.DECLINED;
					email.setCalendarStatus(E_MailCalendarStatus.DECLINED);
				}
				else if (status == E_ICalStatus.STATUS_TENTATIVE.getCode())
				{
					stat = PartStat.TENTATIVE;
					email.setCalendarStatus(E_MailCalendarStatus.TENTATIVE);
				}

				DH_Mail_Handler.getInstance().store(email, null);

				me.getParameters().add(stat);

				DO_EmailAccount myEmailAccount = getMyEmailAccountFromAttendees();
				// When no configured account is among the attendees, doReply is cleared so the
				// sending step below is skipped. When the owner's own addresses do not match
				// either, the method returns here.
				if (myEmailAccount == null)
				{
					// Not originally To a user email account, but could still be to the Daisho owner itself
					doReply = false;
					DO_Email myEmail = getMyEmailAddressFromAttendees();
					if (myEmail == null)
					{
						System.out.println(Messages.getString("EmailCalendarInterface.3")); //$NON-NLS-1$
						return;
					}
				}

				me.setValue("MAILTO:" + myEmailAccount.getFromAddress()); //$NON-NLS-1$
				Property startDate = new DtStart();
				// Only the value text of DTSTART and DTEND is copied into fresh properties;
				// parameters of the originals are not carried over.
				startDate.setValue(iCal.getComponent("VEVENT").getProperty("DTSTART").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
				Property endDate = new DtEnd();
				endDate.setValue(iCal.getComponent("VEVENT").getProperty("DTEND").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

				// DESCRIPTION and RRULE are optional and copied only when present in the
				// invitation.
				if (iCal.getComponent("VEVENT").getProperty("DESCRIPTION") != null) //$NON-NLS-1$ //$NON-NLS-2$
				{
					Property desc = new Description();
					desc.setValue(iCal.getComponent("VEVENT").getProperty("DESCRIPTION").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
					vevent.getProperties().add(desc);
				}

				if (iCal.getComponent("VEVENT").getProperty("RRULE") != null) //$NON-NLS-1$ //$NON-NLS-2$
				{
					Property rrule = new RRule();
					rrule.setValue(iCal.getComponent("VEVENT").getProperty("RRULE").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
					vevent.getProperties().add(rrule);
				}

				Property summary = new Summary();
				summary.setValue(iCal.getComponent("VEVENT").getProperty("SUMMARY").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

				vevent.getProperties().add(startDate);
				vevent.getProperties().add(endDate);
				vevent.getProperties().add(summary);
				vevent.getProperties().add(me);
				vevent.getProperties().add(uid);
				vevent.getProperties().add(clazz);
				vevent.getProperties().add(org);

				// Add the event and print
				newCal.getComponents().add(vevent);
				// Serializes newCal and sends it as an attachment. The new mail is stored first so
				// the attachment can be linked to it, then both are stored again after the link.
				if (doReply)
				{
					CalendarOutputter outputter = new CalendarOutputter();
					StringWriter swrt = new StringWriter();
					outputter.output(newCal, swrt);
					swrt.close();

					DO_Attach newAttachment = DO_Attach_Type.getInstance().createNewObj();
					newAttachment.setAttachment(Messages.getString("EmailCalendarInterface.4"), new StringReader(swrt.toString())); //$NON-NLS-1$
					// The size counts two bytes per character, so a 500-character calendar is
					// recorded as 1000.
					newAttachment.setSize(2 * swrt.toString().length());
					newAttachment.setContentType(TEXT_CALENDAR);
					DO_Mail newMail = DO_Mail_Type.getInstance().createNewObj();
					newMail.setFromAddress(myEmailAccount.getFromAddress());
					newMail.setReplyTo(myEmailAccount.getReplyToAddress());
					// Strips the upper-case prefix set on org above, leaving the bare organizer
					// address as recipient.
					String toAdd = org.getValue().replaceAll("MAILTO:", EMPTY_STRING);
					newMail.setTo(toAdd);
					newMail.setEmailAccount(myEmailAccount);
					newMail.setSubject(Messages.getString("EmailCalendarInterface.5")); //$NON-NLS-1$
					newMail.setHtml(true);
					newMail.setStatus(E_Mail_Status_Type.WAITING);
					newMail.setRead(true);
					try
					{
						DH_Mail_Handler.getInstance().store(newMail, null);
					}
					catch (DaishoDB_Exception e)
					{
						e.printStackTrace();
					}
					newAttachment.setMail(newMail);
					try
					{
						DH_Attach_Handler.getInstance().store(newAttachment, null);
						DH_Mail_Handler.getInstance().store(newMail, null);
					}
					catch (DaishoDB_Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the owner's email address found among the attendees
	 */
	private DO_Email getMyEmailAddressFromAttendees()
	{
		try
		{
			PropertyList attendees = iCal.getComponent("VEVENT").getProperties("ATTENDEE");

			DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
			DO_Contact ownerContact = owner.getContact();
			for (DO_Dataset currentDataset : ownerContact.getAllDatasets())
			{
				for (DO_Email currentEmail : currentDataset.getEmails())
				{
					for (int i = 0; i < attendees.size(); i++)
					{
						Attendee currentAttendee = (Attendee) attendees.get(i);
						String attendeeEmail = DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(currentAttendee.getValue());
						if (attendeeEmail.equals(currentEmail.getEmailAddress()))
						{
							return currentEmail;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the email account from which the mail was addressed to
	 */

	@SuppressWarnings("unchecked")
	private DO_EmailAccount getMyEmailAccountFromAttendees()
	{
		try
		{
			List<DO_DaishoObject> accounts = DH_EmailAccount_Handler.getInstance().getAll();
			PropertyList attendees = iCal.getComponent("VEVENT").getProperties("ATTENDEE");
			for (DO_DaishoObject account : accounts)
			{
				DO_EmailAccount emailAccount = (DO_EmailAccount) account;
				for (int i = 0; i < attendees.size(); i++)
				{
					Attendee currentAttendee = (Attendee) attendees.get(i);
					String attendeeEmail = DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(currentAttendee.getValue());
					if (attendeeEmail.equals(emailAccount.getFromAddress()) || attendeeEmail.equals(emailAccount.getReplyToAddress()))
					{
						return emailAccount;
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public void populateCalendarComposite(CalendarComposite cal)
	{
		// The first getMethod call only decides hasParserError; the real reading happens in the
		// next block.
		boolean hasParserError = false;
		try
		{
			iCal.getMethod();
		}
		catch (Exception e)
		{
			hasParserError = e instanceof ParserException;
		}

		try
		{
			Method method = iCal.getMethod();
			Component vevent = iCal.getComponent("VEVENT");
			// Perspective 1 is REQUEST, 2 is REPLY and 3 is CANCEL. Any other or missing METHOD
			// leaves the perspective and type unset, but what, when and where are still filled
			// below.
			if (method != null && method.getValue().equals(Method.REQUEST.getValue()))
			{
				cal.setCalendarPerspective(1);
				if (vevent.getProperty("DESCRIPTION") != null) //$NON-NLS-1$
				{
					cal.setDesc(vevent.getProperty("DESCRIPTION").getValue()); //$NON-NLS-1$
				}
				cal.setType(Messages.getString("EmailCalendarInterface.6"));
			}
			else if (method != null && method.getValue().equals(Method.REPLY.getValue()))
			{
				cal.setCalendarPerspective(2);
				// Only the first ATTENDEE is read. In a reply that is the person answering.
				Attendee person = (Attendee) vevent.getProperty(Property.ATTENDEE);
				Parameter cn = ((Attendee) person).getParameter(Parameter.CN);
				String name = EMPTY_STRING;
				if (cn != null)
				{
					name = cn.getValue();
				}
				try
				{
					cal.setWho(name + " <" + DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(person.getValue()) + ">");
				}
				catch (Exception e)
				{
					cal.setWho(Messages.getString("EmailCalendarInterface.10"));
				}

				try
				{
					// ACCEPTED and DECLINED get their own text. Every other PARTSTAT, TENTATIVE
					// included, gets the third text. A missing PARTSTAT throws and shows the
					// fallback text.
					String partstat = vevent.getProperty("ATTENDEE").getParameter("PARTSTAT").getValue();
					String status = EMPTY_STRING;
					if (partstat.equals(PartStat.ACCEPTED.getValue()))
					{
						status = Messages.getString("EmailCalendarInterface.9");
					}
					else if (partstat.equals(PartStat.DECLINED.getValue()))
					{
						status = Messages.getString("EmailCalendarInterface.20"); //$NON-NLS-1$
					}
					else
					{
						status = Messages.getString("EmailCalendarInterface.24"); //$NON-NLS-1$
					}
					cal.setPartStat(status);
				}
				catch (Exception e)
				{
					cal.setPartStat(Messages.getString("EmailCalendarInterface.11")); //$NON-NLS-1$
				}
				cal.setType(Messages.getString("EmailCalendarInterface.12")); //$NON-NLS-1$
			}
			else if (method != null && method.getValue().equals(Method.CANCEL.getValue()))
			{
				cal.setCalendarPerspective(3);
				cal.setType(Messages.getString("EmailCalendarInterface.13")); //$NON-NLS-1$
			}

			try
			{
				cal.setWhat(vevent.getProperty("SUMMARY").getValue()); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				cal.setWhat(EMPTY_STRING);
			}

			net.fortuna.ical4j.model.Date start = null;
			net.fortuna.ical4j.model.Date end = null;

			try
			{
				// Both dates must be present and readable. If either fails, the fallback text is
				// shown instead of a partial range.
				start = ((DateProperty) vevent.getProperty("DTSTART")).getDate(); //$NON-NLS-1$
				end = ((DateProperty) vevent.getProperty("DTEND")).getDate(); //$NON-NLS-1$
				cal.setWhen(Messages.getString("EmailCalendarInterface.14") + start.toLocaleString() + Messages.getString("EmailCalendarInterface.15") + end.toLocaleString());
			}
			catch (Exception e)
			{
				cal.setWhen(Messages.getString("EmailCalendarInterface.16"));
			}

			// A recurring event replaces the plain range with the recurrence sentence followed by
			// the same start and end.
			if (vevent.getProperty("RRULE") != null)
			{
				RRule recur = (RRule) vevent.getProperty("RRULE");

				Recur rrule = recur.getRecur();
				cal.setWhen(formatRecuringWhenString(rrule) + Messages.getString("EmailCalendarInterface.17") + start.toLocaleString() //$NON-NLS-1$
						+ Messages.getString("EmailCalendarInterface.18") + end.toLocaleString()); //$NON-NLS-1$
			}
			try
			{
				cal.setWhere(vevent.getProperty("LOCATION").getValue()); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				cal.setWhere(EMPTY_STRING);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a sentence piece by piece from messages. An interval above 1 inserts its number and
	 * the plural piece. For example, FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE gives message 19, "2 ",
	 * messages 51, 52 and 53, then "MO, WE ". Frequencies other than the four handled keep only
	 * the opening message and the interval number.
	 */
	private String formatRecuringWhenString(Recur rrule)
	{
		String recRes = Messages.getString("EmailCalendarInterface.19");
		if (rrule.getInterval() > 1)
		{
			recRes += rrule.getInterval() + " ";
		}
		if (rrule.getFrequency().equalsIgnoreCase(Recur.YEARLY))
		{
			recRes += Messages.getString("EmailCalendarInterface.21");
			if (rrule.getInterval() > 1)
			{
				recRes += Messages.getString("EmailCalendarInterface.22");
			}
			recRes += Messages.getString("EmailCalendarInterface.23");
			String occurStatus = EMPTY_STRING;
			String days = EMPTY_STRING;
			if (rrule.getDayList() != null)
			{
				// Only the first BYSETPOS value is used. Values 1 to 4 pick their own text, and
				// anything else, such as -1, gets the last text.
				if (rrule.getSetPosList() != null && !rrule.getSetPosList().isEmpty())
				{
					if ((int) rrule.getSetPosList().get(0) == 1)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.26");
					}
					else if ((int) rrule.getSetPosList().get(0) == 2)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.27");
					}
					else if ((int) rrule.getSetPosList().get(0) == 3)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.28");
					}
					else if ((int) rrule.getSetPosList().get(0) == 4)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.29");
					}
					else
					{
						occurStatus += Messages.getString("EmailCalendarInterface.30");
					}
				}
				// WeekDay prints as its iCalendar code, so the days are joined as "MO, WE".
				for (Object day : rrule.getDayList())
				{
					WeekDay currentDay = (WeekDay) day;
					if (!days.isEmpty())
					{
						days += ", " + currentDay;
					}
					else
					{
						days += currentDay;
					}
				}
				recRes += occurStatus + days + (days.isEmpty() ? "" : Messages.getString("EmailCalendarInterface.33"));
			}
			else if (rrule.getMonthDayList() != null)
			{
				for (Object day : rrule.getMonthDayList())
				{
					Integer currentDay = (Integer) day;
					if (!days.isEmpty())
					{
						days += ", " + currentDay;
					}
					else
					{
						days += currentDay;
					}
				}
				recRes += days + " ";
			}
			if (rrule.getMonthList() != null)
			{
				for (Object month : rrule.getMonthList())
				{
					Integer currentMonth = (Integer) month;
					if (!days.isEmpty())
					{
						days += ", " + currentMonth;
					}
					else
					{
						days += currentMonth;
					}
				}
				recRes += days + " ";
			}
		}
		else if (rrule.getFrequency().equalsIgnoreCase(Recur.MONTHLY))
		{
			recRes += Messages.getString("EmailCalendarInterface.38");
			if (rrule.getInterval() > 1)
			{
				recRes += Messages.getString("EmailCalendarInterface.7");
			}
			recRes += Messages.getString("EmailCalendarInterface.40");
			String occurStatus = EMPTY_STRING;
			String days = EMPTY_STRING;
			if (rrule.getSetPosList() != null && !rrule.getSetPosList().isEmpty())
			{
				if (rrule.getSetPosList() != null && !rrule.getSetPosList().isEmpty())
				{
					if ((int) rrule.getSetPosList().get(0) == 1)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.43");
					}
					else if ((int) rrule.getSetPosList().get(0) == 2)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.44");
					}
					else if ((int) rrule.getSetPosList().get(0) == 3)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.45");
					}
					else if ((int) rrule.getSetPosList().get(0) == 4)
					{
						occurStatus += Messages.getString("EmailCalendarInterface.46");
					}
					else
					{
						occurStatus += Messages.getString("EmailCalendarInterface.47");
					}
				}
				// Days are joined with a localized separator here, unlike the ", " used in the
				// other branches.
				for (Object day : rrule.getDayList())
				{
					WeekDay currentDay = (WeekDay) day;
					if (!days.isEmpty())
					{
						days += Messages.getString("EmailCalendarInterface.48") + currentDay;
					}
					else
					{
						days += currentDay;
					}
				}
				recRes += occurStatus + days + (days.isEmpty() ? "" : " ");
			}
		}
		else if (rrule.getFrequency().equalsIgnoreCase(Recur.WEEKLY))
		{
			recRes += Messages.getString("EmailCalendarInterface.51");
			if (rrule.getInterval() > 1)
			{
				recRes += Messages.getString("EmailCalendarInterface.52");
			}
			recRes += Messages.getString("EmailCalendarInterface.53");
			String days = EMPTY_STRING;
			for (Object day : rrule.getDayList())
			{
				WeekDay currentDay = (WeekDay) day;
				if (!days.isEmpty())
				{
					days += ", " + currentDay;
				}
				else
				{
					days += currentDay;
				}
			}
			recRes += days + (days.isEmpty() ? "" : " ");
		}
		else if (rrule.getFrequency().equalsIgnoreCase(Recur.DAILY))
		{
			// A daily rule gets no day list; the interval number was already added before the
			// branch.
			recRes += Messages.getString("EmailCalendarInterface.58") + " ";
			if (rrule.getInterval() > 1)
			{
				recRes += Messages.getString("EmailCalendarInterface.59") + " ";
			}
		}
		return recRes;
	}

	/**
	 * Returns true when any stored action has exactly the UID of the first VEVENT, scanning the
	 * full action list. A missing VEVENT, an empty UID or a caught error gives false.
	 */
	public boolean foundInActions()
	{

		try
		{
			Component eventComponent = iCal.getComponent("VEVENT");
			if (eventComponent == null)
			{
				return false;
			}

			String UID = eventComponent.getProperty("UID").getValue(); //$NON-NLS-1$
			if (UID == null)
			{
				return false;
			}
			else if (UID.isEmpty())
			{
				return false;
			}
			List<DO_Action> list = DH_Action_Handler.getInstance().getAllAction();
			for (DO_Action currentAction : list)
			{
				if (currentAction.getUID() != null)
				{
					if (currentAction.getUID().equals(UID))
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same UID scan as foundInActions, returning the first matching action instead of a flag, or
	 * null.
	 */
	public DO_Action getAction()
	{

		try
		{
			Component eventComponent = iCal.getComponent("VEVENT");
			if (eventComponent == null)
			{
				return null;
			}

			String UID = eventComponent.getProperty("UID").getValue(); //$NON-NLS-1$
			if (UID == null)
			{
				return null;
			}
			else if (UID.isEmpty())
			{
				return null;
			}
			List<DO_Action> list = DH_Action_Handler.getInstance().getAllAction();
			for (DO_Action currentAction : list)
			{
				if (currentAction.getUID() != null)
				{
					if (currentAction.getUID().equals(UID))
					{
						return currentAction;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void addToCalendar(E_ICalInvitation invitation)
	{
		// The || short-circuits, so isUpdate runs only when an action with this UID exists and
		// getAction can find it. A new UID is imported without the stamp check.
		if (foundInActions() == false || isUpdate())
		{
			try
			{
				// The ImportICalendar constructor does the import from a fresh reader on file,
				// with the sender's address passed along.
				new ImportICalendar(new FileReader(file), invitation, email.getFromAddress());
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares the stored action's stamp with the invitation's DTSTAMP. It returns true when the
	 * stored stamp is earlier or equal: an action stamped 10:00 with an incoming DTSTAMP of 11:00
	 * counts as an update, while the reverse gives false.
	 */
	private boolean isUpdate()
	{
		try
		{
			String stamp = iCal.getComponent("VEVENT").getProperty("DTSTAMP").getValue();
			// DTSTAMP is parsed as an iCalendar date-time; a badly formed value raises the
			// ParseException handled below.
			DateTime dTime = new DateTime(stamp);
			GregorianCalendar gCal = new GregorianCalendar();
			gCal.setTimeInMillis(dTime.getTime());
			dTime.toGMTString();

			DO_Action act = getAction();
			act.getStamp().getTime().toGMTString();
			if (act.getStamp().before(gCal) || act.getStamp().equals(gCal))
			{
				return true;
			}
			else
			{
				// Same UID but OLDER ics File (if coming from a reply) then I should continue but not store ...
				return false;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			// if an error occurs then we simply do as if it were an update
			return true;
		}
	}

	public void removeFromCalendar()
	{
		// Deletes the first action carrying this UID. foundInActions and getAction each scan the
		// full action list.
		if (foundInActions())
		{
			try
			{
				DH_Action_Handler.getInstance().delete(getAction(), null);
			}
			catch (DaishoDB_Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses an .ics file without the RECURRENCE-ID patch and returns null on any failure.
	 */
	public static Calendar getICalendarObject(File icsFile)
	{
		Calendar calendar = null;

		try
		{
			Reader rdr = new FileReader(icsFile);
			CalendarBuilder builder = new CalendarBuilder();
			calendar = builder.build(rdr);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Decides whether a reply is wanted. The first attendee matching an account's reply-to address
	 * decides by its RSVP parameter. If no account matches, a match with an owner email means
	 * invited without reply, and otherwise NOT_INVITED.
	 */
	public int replyRequested()
	{
		VEvent vevent = (VEvent) iCal.getComponent("VEVENT");
		PropertyList attendeeList = vevent.getProperties("ATTENDEE");
		List<DO_DaishoObject> accounts = null;
		try
		{
			accounts = DH_EmailAccount_Handler.getInstance().getAll();
		}
		catch (DaishoDB_Exception e)
		{
			e.printStackTrace();
		}
		for (Object currentAttendee : attendeeList)
		{
			net.fortuna.ical4j.model.property.Attendee attendee = (net.fortuna.ical4j.model.property.Attendee) currentAttendee;
			String emailAddress = formatAsEmailAddress(attendee.getValue());
			for (DO_DaishoObject current : accounts)
			{
				DO_EmailAccount emailAccount = (DO_EmailAccount) current;
				// The attendee side is lower-cased by formatAsEmailAddress while the account side
				// is compared as stored, so a match depends on the stored reply-to address being
				// lower case.
				if (emailAccount.getReplyToAddress().equals(emailAddress))
				{
					Rsvp pStat = (Rsvp) attendee.getParameter("RSVP");
					if (pStat != null)
					{
						if (pStat.getValue().equals(Rsvp.TRUE.getValue()))
						{
							return E_ICalReply.REPLY_REQUESTED.getCode();
						}
						else
						{
							return E_ICalReply.REPLY_NOT_REQUESTED.getCode();
						}
					}
					else
					{
						return E_ICalReply.REPLY_NOT_REQUESTED.getCode();
					}
				}
			}
		}
		// This second pass runs only when no account matched; the owner contact is fetched again
		// for every attendee.
		for (Object currentAttendee : attendeeList)
		{
			net.fortuna.ical4j.model.property.Attendee attendee = (net.fortuna.ical4j.model.property.Attendee) currentAttendee;
			String emailAddress = formatAsEmailAddress(attendee.getValue());
			DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance().getDBOwner();
			DO_Contact ownerContact = owner.getContact();
			for (DO_Dataset currentDataset : ownerContact.getDataSets())
			{
				for (DO_Email currentEmail : currentDataset.getEmails())
				{
					if (currentEmail.getEmailAddress().equals(emailAddress))
					{
						return E_ICalReply.REPLY_NOT_REQUESTED.getCode();
					}
				}
			}
		}
		return E_ICalReply.NOT_INVITED.getCode();
	}

	private String formatAsEmailAddress(String value)
	{
		// A value of "MAILTO:" followed by two blanks and an address becomes the bare lower-cased
		// address, because the pattern removes the scheme together with the blanks.
		return value.toLowerCase().replaceAll(MAIL_TO, EMPTY_STRING);
	}

	// UTIL

	public static DO_ActionContacts_Relationship getRelationshipFromPairsList(List<Pair<DO_Relationship, DO_Contact>> list, DO_Contact contact)
	{
		// Returns the relationship of the first pair whose contact equals the given one, cast to
		// the action-contact type, or null when none matches.
		for (Pair<DO_Relationship, DO_Contact> pair : list)
		{
			if (pair.getE2().equals(contact))
			{
				return (DO_ActionContacts_Relationship) pair.getE1();
			}
		}
		return null;
	}

	public static Pair<DO_Relationship, DO_Contact> getMatchingPairFromPairsList(List<Pair<DO_Relationship, DO_Contact>> list, DO_Contact contact)
	{
		// Same equality search as getRelationshipFromPairsList, returning the whole first matching
		// pair or null.
		for (Pair<DO_Relationship, DO_Contact> pair : list)
		{
			if (pair.getE2().equals(contact))
			{
				return pair;
			}
		}
		return null;
	}
}

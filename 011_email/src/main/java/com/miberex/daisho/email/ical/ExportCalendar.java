/*
 * Builds an iCalendar VEVENT from a DO_Action and, for email and cancel exports, stores outgoing
 * invitation mails that carry the serialized calendar as a .ics attachment. All work happens in
 * the constructor: it picks the METHOD from the export type, then runs a fixed sequence of private
 * setters that fill the shared VEvent held in type. setContacts also sorts attendee addresses into
 * two lists that createAndSendInvitationEmail reads later. Along the way setUID and setContacts
 * write changes back to the action and its contact relationships through their handlers.
 */
package com.miberex.daisho.email.ical;

import com.miberex.daisho.core.business.obj.DH_ActionContact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Attach_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Attach_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.util.exporting.CalBuilder;
import com.miberex.daisho.ical.util.exporting.CalComponentBuilder;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Due;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Priority;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

/**
 * Provide an iCalendar object from a vevent/todo.
 *
 * TODO - Make cancellation sending an option.
 *
 */
public class ExportCalendar
{
	// Attendee DTSTART RRRULE DUE DTEND ALARM

	private DO_Action action;
	/**
	 * One of the four constants below; it chooses the METHOD, whether SEQUENCE and STATUS are
	 * added, whether mails are sent and which recipients and texts they use.
	 */
	private final int exportType;

	private Calendar iCal;

	/**
	 * The single event every setter adds to; setAlarm casts it to VEvent, so it must stay a
	 * VEvent.
	 */
	private Component type;

	/**
	 * Filled by setContacts: addresses whose invitation key parses to NOT_INVITED go to the first
	 * list, and all others, including unparsable keys, go to the second. New requests are mailed
	 * to the first list; updates and cancellations are mailed to the second.
	 */
	private List<String> notInvitedEmailAddresses = new ArrayList<String>();
	private List<String> InvitedEmailAddresses = new ArrayList<String>();

	public static final int EMAIL_EXPORT = 0;
	public static final int FILE_EXPORT = 1;
	public static final int CANCEL_EXPORT = 2;
	public static final int CALENDAR_OBJECT_CREATION = 3;

	/**
	 * Constructor
	 *
	 * @param eAction
	 *            Action from which to gather data
	 * @param eExportType
	 *            type of export: EMAIL_EXPORT FILE_EXPORT
	 * @param sendToNew
	 *            Whether to send the event out as a new event to contacts
	 * @param sendToOld
	 *            Whether to send the event out as a updated event to contacts
	 */
	public ExportCalendar(final DO_Action eAction, final int eExportType, final boolean sendToNew,
			final boolean sendToOld)
	{
		exportType = eExportType;
		action = eAction;
		iCal = new Calendar();
		type = new VEvent();

		// Create Calendar
		Method method = null;
		// CANCEL_EXPORT maps to CANCEL and FILE_EXPORT to PUBLISH; EMAIL_EXPORT,
		// CALENDAR_OBJECT_CREATION and any other value get REQUEST.
		if (eExportType == CANCEL_EXPORT)
		{
			method = Method.CANCEL;
		}
		else if (eExportType == FILE_EXPORT)
		{
			method = Method.PUBLISH;
		}
		else
		{
			method = Method.REQUEST;
		}

		final Version version = Version.VERSION_2_0;

		setProdID();
		setSequence();
		setStatus();

		setClass();
		setPriority();

		setSubject();
		setStartDate();
		setEndDate();
		setDue();
		setLocation();
		setNote();
		// Must run before finalizeOutput and the mailing below, because it fills the two address
		// lists the mails are addressed from.
		setContacts();

		// May store the action when it has no UID yet.
		setUID();

		setOrganizer();
		setRecur();
		setExDate();
		setAlarm();

		// Add properties to VEVENT
		iCal.getComponents().add(type);
		// If adding the method throws, the exception is dropped and the calendar is written
		// without METHOD.
		try
		{
			iCal.getProperties().add(method);
		}
		catch (final Exception e)
		{
		}
		iCal.getProperties().add(version);

		// Serialized once; the same text is attached to every mail sent below.
		final Writer wrt = finalizeOutput();

		// Mails go out only for EMAIL_EXPORT and CANCEL_EXPORT, and only when serialization
		// succeeded. For a cancel export each true flag sends a cancellation to the invited list,
		// because the cancel branch ignores the code.
		if ((wrt != null) && (eExportType != FILE_EXPORT) && (eExportType != CALENDAR_OBJECT_CREATION))
		{
			if (sendToNew)
				createAndSendInvitationEmail(wrt, E_ICalInvitation.NOT_INVITED.getCode());
			if (sendToOld)
				createAndSendInvitationEmail(wrt, E_ICalInvitation.TENTATIVE.getCode());
		}

	}

	/**
	 * Returns the same object as getIcalFile.
	 */
	public Calendar getCalendar()
	{
		return iCal;
	}

	private void setSequence()
	{
		// Only cancellations carry SEQUENCE:1; other exports write no SEQUENCE.
		if (exportType == CANCEL_EXPORT)
		{
			final Sequence seq = new Sequence(1);
			type.getProperties().add(seq);
		}

	}

	public Calendar getIcalFile()
	{
		return iCal;
	}

	private void setStatus()
	{
		final Status status = new Status();
		// The Status object is always built but is added only for a cancellation.
		if (exportType == CANCEL_EXPORT)
		{
			status.setValue("CANCELLED");
			type.getProperties().add(status);
		}

	}

	private void setAlarm()
	{
		// Only the first alarm of the action is exported.
		final DO_Alarm currentAlarm = action.getFirstAlarm();
		if (currentAlarm != null)
		{
			final VEvent event = (VEvent) type;
			// Negative minutes put the trigger before the start; for example, 15 minutes before
			// gives Dur(0, 0, -15, 0), written as -PT15M, with a DISPLAY action and the text
			// Reminder.
			final Dur dur = new Dur(0, 0, -currentAlarm.getMinutesBefore(), 0);
			final VAlarm alarm = new VAlarm(dur);
			alarm.getProperties().add(Action.DISPLAY);
			final Description alDesc = new Description();
			alDesc.setValue("Reminder");
			alarm.getProperties().add(alDesc);
			event.getAlarms().add(alarm);
		}
	}

	private void setRecur()
	{
		final CalComponentBuilder builder = new CalComponentBuilder();
		// A null result means the action does not recur, and no RRULE is added.
		final RRule rrule = builder.getRRule(action);
		if (rrule != null)
			type.getProperties().add(rrule);

	}

	private void setExDate()
	{
		final CalComponentBuilder builder = new CalComponentBuilder();
		final ExDate exdate = builder.getExDate(action);
		if (exdate != null)
			type.getProperties().add(exdate);
	}

	private void setOrganizer()
	{
		Organizer organizer;
		// A URISyntaxException is printed and the event is written without ORGANIZER.
		try
		{
			organizer = new Organizer("mailto:" + action.getOrganizer()); // the action keeps the bare address
			type.getProperties().add(organizer);
		}
		catch (final URISyntaxException e)
		{
			e.printStackTrace();
		}

	}

	private void setUID()
	{
		final Uid uid = new Uid();

		// Reusing a stored UID lets later updates and cancellations refer to the same event in the
		// recipients' calendars.
		if ((action.getUID() != null) && !action.getUID().isEmpty())
		{

			uid.setValue(action.getUID());

		}
		else
		{
			// No UID yet: generate one and store it on the action
			final Long lng = new Random().nextLong();
			final Long lng2 = new Random().nextLong();
			final Long lng3 = new Random().nextLong();

			// The three random longs are joined as decimal text, each possibly with a minus sign,
			// followed by the fixed suffix, so the length of the UID varies.
			uid.setValue(lng.toString() + lng2.toString() + lng3.toString() + "DAISHO");

			// Saving the UID on the action makes later exports reuse it; if storing fails, the
			// error is printed and the new UID is still used for this export.
			action.setCalendarUID(uid.getValue());
			try
			{
				DH_Action_Handler.getInstance().store(action, null);
			}
			catch (final DaishoDB_Exception e)
			{
				e.printStackTrace();
			}
		}
		type.getProperties().add(uid);
	}

	private void setProdID()
	{
		iCal.getProperties().add(new CalBuilder().getProductId());
	}

	private void createAndSendInvitationEmail(final Writer wrt, final int code)
	{

		// The sender address and name come from the default email account of the current work
		// environment.
		final DO_Mail email = DO_Mail_Type.getInstance().createNewObj();

		final DO_EmailAccount emailAccount = DH_WorkEnvironment_Handler.getInstance()
				.getCurrentWorkEnvironment().getDefaultEmailAccount();
		email.setFromAddress(emailAccount.getFromAddress());
		email.setFromName(emailAccount.getAccountName());

		String to = "";
		String fileName = "";
		String subject = "";
		// The cancel check comes first, so the code matters only for other exports. Each address
		// is followed by ", ", so the addresses a and b give "a, b, ". A code that matches no
		// branch leaves the recipients, file name and subject empty.
		if (exportType == CANCEL_EXPORT)
		{
			fileName = "Invitation Cancellation.ics";
			subject = Messages.getString("ExportCalendar.4"); //$NON-NLS-1$
			for (final String currentName : InvitedEmailAddresses)
			{
				to += currentName + ", ";
			}
		}
		else if (code == E_ICalInvitation.NOT_INVITED.getCode())
		{
			fileName = "Invitation Request.ics";
			subject = Messages.getString("ExportCalendar.6"); //$NON-NLS-1$
			for (final String currentName : notInvitedEmailAddresses)
			{
				to += currentName + ", ";
			}
		}
		else if (code == E_ICalInvitation.TENTATIVE.getCode())
		{
			fileName = "Invitation Update.ics";
			subject = Messages.getString("ExportCalendar.8"); //$NON-NLS-1$
			for (final String currentName : InvitedEmailAddresses)
			{
				to += currentName + ", ";
			}
		}

		email.setTo(to);
		email.setEmailAccount(emailAccount);
		final DO_Attach attachment = DO_Attach_Type.getInstance().createNewObj();
		// The attachment holds the serialized iCalendar text that finalizeOutput produced.
		attachment.setAttachment(fileName, new StringReader(wrt.toString()));
		attachment.setSize(wrt.toString().length()); // one byte a character, as the reader is stored
		attachment.setMail(email);
		attachment.setContentType("text/calendar");

		// The subject is a localized prefix followed by the action's description.
		email.setSubject(subject + action.getDesc());
		email.setMessage(createInvitationMessage(code));
		email.setHtml(false);
		email.setStatus(E_Mail_Status_Type.WAITING);

		// The mail is stored, then linked to the attachment, then the attachment and the mail are
		// stored again in that order; each failure is only printed.
		try
		{
			DH_Mail_Handler.getInstance().store(email, null);
		}
		catch (final DaishoDB_Exception e)
		{
			e.printStackTrace();
		}

		attachment.setMail(email);
		try
		{
			DH_Attach_Handler.getInstance().store(attachment, null);
			DH_Mail_Handler.getInstance().store(email, null);
		}
		catch (final DaishoDB_Exception e)
		{
			e.printStackTrace();
		}
	}

	private String createInvitationMessage(final int code)
	{
		String res = "";
		// A cancellation gets only a quoted description between two localized texts; other mails
		// also get start, location and note lines ending in CRLF.
		if (exportType == CANCEL_EXPORT)
		{
			res = Messages.getString("ExportCalendar.2") + "\"" + action.getDesc() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
					+ Messages.getString("ExportCalendar.3"); //$NON-NLS-1$
		}
		else
		{
			// Only NOT_INVITED gets the new-invitation wording; every other code gets the update
			// wording.
			if (code == E_ICalInvitation.NOT_INVITED.getCode())
			{
				res += Messages.getString("ExportCalendar.9") + "\"" + action.getDesc() + "\"\r" + Messages.getString("ExportCalendar.10"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				res += Messages.getString("ExportCalendar.11") + "\"" + action.getDesc() + "\" " + Messages.getString("ExportCalendar.12") + "\r" + Messages.getString("ExportCalendar.13"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			// Each detail line has its own try, so when getStart returns null only the start line
			// is skipped.
			try
			{
				res += Messages.getString("ExportCalendar.18") + //$NON-NLS-1$
						"\"" + action.getStart().getTime().toString() + "\"" + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (final NullPointerException e)
			{
			}
			try
			{
				res += Messages.getString("ExportCalendar.22") + //$NON-NLS-1$
						"\"" + action.getLocation() + "\"" + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (final NullPointerException e)
			{
			}
			try
			{
				res += Messages.getString("ExportCalendar.26") + //$NON-NLS-1$
						"\"" + action.getNote() + "\"" + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (final NullPointerException e)
			{
			}
		}

		return res;

	}

	/**
	 * Returns null on any output or close failure, and the constructor then sends no mail.
	 */
	private Writer finalizeOutput()
	{
		final CalendarOutputter outputter = new CalendarOutputter();
		final Writer wrt = new StringWriter();
		try
		{
			outputter.output(iCal, wrt);
			wrt.close();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return wrt;
	}

	private void setContacts()
	{
		// Each pair holds the relationship and the contact; the cast expects action-contact
		// relationships.
		final List<Pair<DO_Relationship, DO_Contact>> pairsList = action.getParticipantsWithSettings();
		for (final Pair<DO_Relationship, DO_Contact> pair : pairsList)
		{
			final DO_ActionContacts_Relationship acRel = (DO_ActionContacts_Relationship) pair.getE1();
			final DO_Contact contact = pair.getE2();
			int inviteStatus = E_ICalInvitation.DID_NOT_REPLY.getCode();
			try
			{
				// The invitation key holds an E_ICalInvitation code as text; if parsing fails the
				// status falls back to DID_NOT_REPLY.
				inviteStatus = Integer.parseInt(acRel.getInvitationKey());
			}
			catch (final Exception e)
			{
				inviteStatus = E_ICalInvitation.DID_NOT_REPLY.getCode();
			}

			// Each address of the relationship becomes its own ATTENDEE with RSVP=TRUE and the
			// contact's full name as CN.
			final String[] invitationEmails = acRel.getAllEmailAddresses();
			for (final String emailAdd : invitationEmails)
			{
				final Attendee attendee = new Attendee();
				try
				{
					attendee.setValue("mailto:" + emailAdd);
					if (inviteStatus == E_ICalInvitation.NOT_INVITED.getCode())
					{
						notInvitedEmailAddresses.add(emailAdd);
					}
					else
					{
						InvitedEmailAddresses.add(emailAdd);
					}

					Parameter rsvp = new Rsvp(true);
					attendee.getParameters().add(rsvp);

					Parameter cn = new Cn(contact.getFullName());
					attendee.getParameters().add(cn);
					PartStat stat = null;
					// A key that matches none of these leaves the attendee without PARTSTAT.
					if (acRel.getInvitationKey().equals(Messages.getString("ExportCalendar.14"))) //$NON-NLS-1$
					{
						acRel.setInvitation(E_ICalInvitation.DID_NOT_REPLY.getCode());
						stat = PartStat.NEEDS_ACTION;
					}
					else if (acRel.getInvitationKey().equals(String.valueOf(E_ICalInvitation.TENTATIVE.getCode())))
					{
						stat = PartStat.TENTATIVE;
					}
					else if (acRel.getInvitationKey().equals(String.valueOf(E_ICalInvitation.ACCEPTED.getCode())))
					{
						stat = PartStat.ACCEPTED;
					}
					else if (acRel.getInvitationKey().equals(String.valueOf(E_ICalInvitation.DECLINED.getCode())))
					{
						stat = PartStat.DECLINED;
					}

					if (stat != null)
					{
						attendee.getParameters().add(stat);
					}

					type.getProperties().add(attendee);
					// After export the relationship is reset to DID_NOT_REPLY and stored, so on a
					// later export this address parses as DID_NOT_REPLY and joins the invited
					// list. An exception for one address is printed, and the loop moves on to the
					// next address.
					acRel.setInvitation(E_ICalInvitation.DID_NOT_REPLY.getCode());
					DH_ActionContact_RelationshipHandler.getInstance().store(acRel, null);
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void setNote()
	{
		// If setting the value fails, the exception is printed and no DESCRIPTION is added.
		Property desc = new Description();
		try
		{
			desc.setValue(action.getNote());
			type.getProperties().add(desc);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setLocation()
	{
		// If setting the value fails, the exception is printed and no LOCATION is added.
		Property location = new Location();
		try
		{
			location.setValue(action.getLocation());
			type.getProperties().add(location);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

	}

	private void setDue()
	{
		// Any exception, including one from a missing due date, silently leaves out DUE.
		try
		{
			final Due due = new Due();
			final DateTime tempDT = new DateTime(action.getDue().getTimeInMillis());
			tempDT.setUtc(true);
			due.setDate(tempDT);
			type.getProperties().add(due);
		}
		catch (final Exception e)
		{
		}
	}

	private void setEndDate()
	{
		final DtEnd endDate = new DtEnd();
		final GregorianCalendar end = action.getEnd();
		if (end != null)
		{
			// The instant is taken in epoch milliseconds and written in UTC form, whatever the
			// calendar's own time zone.
			final DateTime tempDT = new DateTime(end.getTimeInMillis());
			tempDT.setUtc(true);
			endDate.setDate(tempDT);
			type.getProperties().add(endDate);
		}

	}

	private void setStartDate()
	{
		final DtStart startDate = new DtStart();
		final GregorianCalendar start = action.getStart();
		if (start != null)
		{
			// Same UTC conversion as the end date; a null start leaves out DTSTART.
			final DateTime tempDT = new DateTime(start.getTimeInMillis());
			tempDT.setUtc(true);
			startDate.setDate(tempDT);
			type.getProperties().add(startDate);
		}

	}

	private void setSubject()
	{
		Property summary = new Summary();
		try
		{
			summary.setValue(action.getDesc());
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		// SUMMARY is added even when setting its value failed.
		type.getProperties().add(summary);
	}

	private void setPriority()
	{
		Priority priority = null;
		// Priority codes map as 0 to LOW, 1 to MEDIUM and 2 to HIGH.
		if (action.getPriority() == 0)
			priority = Priority.LOW;
		else if (action.getPriority() == 1)
			priority = Priority.MEDIUM;
		else if (action.getPriority() == 2)
			priority = Priority.HIGH;
		type.getProperties().add(priority);
	}

	/**
	 * Maps the action's privacy to the appropriate ICal Class
	 */
	private void setClass()
	{
		Property clas = null;
		// Any action that is not private is exported as PUBLIC.
		if (action.isPrivate())
			clas = Clazz.PRIVATE;
		else
			clas = Clazz.PUBLIC;
		type.getProperties().add(clas);
	}
}

/*
 * Turns one DO_Action into an iCalendar object holding a single VEvent, then, depending on the
 * export type, saves it as a user-chosen .ics file, queues invitation mails with it attached, or
 * only keeps it for getIcalFile. All work runs inside the constructor, where the set* methods fill
 * the shared `type` component and `iCal` in a fixed order. setContacts also fills two address
 * lists that createAndSendInvitationEmail later reads. BuildRecurrenceValue rewrites the DTSTART
 * and DTEND that setStartDate and setEndDate added earlier. Building the calendar also writes to
 * the database: setUID stores a generated UID on the action, and setContacts stores every
 * processed participant relationship.
 */
package com.miberex.daisho.ical;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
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
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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
import net.fortuna.ical4j.model.DateList;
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
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Instances are used for their side effects; once the constructor returns, getIcalFile gives
 * access to the built calendar. Deprecation warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class ExportCalendar {
	/**
	 * Source of every property; setUID may write a generated UID back into it and persist it.
	 */
	private DO_Action action;
	/**
	 * When true, a request mail goes to participants whose invitation key is NOT_INVITED.
	 */
	private final boolean sendToNew;
	/**
	 * When true, an update (or cancellation) mail goes to all other participants.
	 */
	private final boolean sendToOld;
	/**
	 * Selects the METHOD, whether STATUS and SEQUENCE are added, and what happens to the
	 * serialized text; any value other than FILE_EXPORT and CALENDAR_OBJECT_CREATION ends in mail
	 * being queued.
	 */
	private final int exportType;

	/**
	 * Always a VEvent; setAlarm relies on this cast.
	 */
	private Component type;
	private Calendar iCal;
	/**
	 * Filled by setContacts with addresses whose invitation key parses to NOT_INVITED.
	 */
	private List<String> notInvitedEmailAddresses = new ArrayList<String>();
	/**
	 * Filled by setContacts with every other address, including those whose key is missing or not
	 * numeric.
	 */
	private List<String> InvitedEmailAddresses = new ArrayList<String>();
	/**
	 * CALENDAR_OBJECT_CREATION gets METHOD:REQUEST like EMAIL_EXPORT but is neither saved nor
	 * mailed.
	 */
	public static final int EMAIL_EXPORT = 0;
	public static final int FILE_EXPORT = 1;
	public static final int CANCEL_EXPORT = 2;
	public static final int CALENDAR_OBJECT_CREATION = 3;

	/**
	 * Maps CANCEL_EXPORT to METHOD:CANCEL, FILE_EXPORT to PUBLISH, and everything else to REQUEST.
	 */
	public ExportCalendar(DO_Action action, int exportType, boolean sendToNew, boolean sendToOld) {
		this.exportType = exportType;
		this.action = action;
		this.sendToNew = sendToNew;
		this.sendToOld = sendToOld;
		this.iCal = new Calendar();
		this.type = new VEvent();
		Method method = null;
		if (exportType == CANCEL_EXPORT) {
			method = Method.CANCEL;
		} else if (exportType == FILE_EXPORT) {
			method = Method.PUBLISH;
		} else {
			method = Method.REQUEST;
		}
		final Version version = Version.VERSION_2_0;
		// Order matters: DTSTART and DTEND must exist before setRecur, because
		// BuildRecurrenceValue fetches them by name and overwrites them, and setContacts must run
		// before any mail is built.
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
		setContacts();
		setUID();
		setOrganizer();
		setRecur();
		setAlarm();
		iCal.getComponents().add(type);
		try {
			// Any exception here is ignored and the export goes on without a METHOD property.
			iCal.getProperties().add(method);
		} catch (Exception e) {
		}
		iCal.getProperties().add(version);

		// The calendar is serialized only after every component and property is in place. The same
		// text is reused for the file and for both mails; a calendar that fails to serialize is
		// neither written nor mailed.
		final Writer wrt = finalizeOutput();

		if (wrt == null) {
			return;
		}
		if (exportType == FILE_EXPORT) {
			exportToFile(wrt);
		} else if (exportType != CALENDAR_OBJECT_CREATION) {
			if (sendToNew) {
				// Both mails can come out of one construction; the NOT_INVITED code selects the
				// request text and recipients, the TENTATIVE code the update ones.
				createAndSendInvitationEmail(wrt, E_ICalInvitation.NOT_INVITED.getCode());
			}
			if (sendToOld) {
				createAndSendInvitationEmail(wrt, E_ICalInvitation.TENTATIVE.getCode());
			}
		}
	}

	/**
	 * Only cancellations carry SEQUENCE:1; other exports have no SEQUENCE property.
	 */
	private void setSequence() {
		if (exportType == CANCEL_EXPORT) {
			final Sequence seq = new Sequence(1);
			type.getProperties().add(seq);
		}
	}

	/**
	 * Returns the calendar even when serialization failed and nothing was saved or mailed.
	 */
	public Calendar getIcalFile() {
		return iCal;
	}

	/**
	 * The Status object is always built, but it is attached only for cancellations, as CANCELLED.
	 */
	private void setStatus() {
		final Status status = new Status();
		if (exportType == CANCEL_EXPORT) {
			status.setValue("CANCELLED");
			type.getProperties().add(status);
		}
	}

	/**
	 * Only the first alarm is exported, as a display reminder with a negative offset; a 15-minute
	 * alarm gives Dur(0, 0, -15, 0), i.e. 15 minutes before the start.
	 */
	private void setAlarm() {
		final DO_Alarm currentAlarm = action.getFirstAlarm();
		if (currentAlarm != null) {
			final VEvent event = (VEvent) type;
			final Dur dur = new Dur(0, 0, -currentAlarm.getMinutesBefore().intValue(), 0);
			final VAlarm alarm = new VAlarm(dur);
			alarm.getProperties().add(Action.DISPLAY);
			final Description alDesc = new Description();
			alDesc.setValue("Reminder");
			alarm.getProperties().add(alDesc);
			event.getAlarms().add(alarm);
		}
	}

	/**
	 * An action that is itself a repeat exception gets no RRULE. Any failure is logged and the
	 * RRULE is left out, although DTSTART, DTEND or EXDATE may already have been changed.
	 */
	private void setRecur() {
		if (action.isRepeat() && (!action.isRepeatException())) {
			try {
				final DA_RepeatEntry repeat = action.getRepeat();
				final RRule recRule = new RRule();
				recRule.setValue(BuildRecurrenceValue(repeat));
				// Each exception object is cast to DO_Action; its own repeat entry holds the
				// original date of the occurrence it replaces.
				final List<DO_DaishoObject> exceptionList = repeat.getRptExceptions().getObjects();
				if (exceptionList.size() > 0) {
					setRecurrenceExceptions(exceptionList);
				}
				type.getProperties().add(recRule);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-deleted exceptions are moved occurrences: the original date goes to EXDATE and the new
	 * start to RDATE. Deleted exceptions only add their original date to EXDATE. Because the list
	 * is non-empty, EXDATE always gets at least one date, while RDATE is added only if some
	 * exception was moved.
	 */
	private void setRecurrenceExceptions(List<DO_DaishoObject> exceptionList) {
		final ExDate xDate = new ExDate();
		final RDate rDate = new RDate();
		final DateList xList = xDate.getDates();
		final DateList rList = rDate.getDates();
		for (DO_DaishoObject currentObject : exceptionList) {
			final DO_Action action = (DO_Action) currentObject;
			if (!action.isMarkedDeleted()) {
				final GregorianCalendar gCal = new GregorianCalendar();
				gCal.setTimeInMillis(action.getRepeat().getRptDateOfException().getTime());
				final DateTime xDTime = new DateTime(gCal.getTimeInMillis());
				// Marks the value as UTC so it is written with a trailing Z.
				xDTime.setUtc(true);
				final DateTime rDTime = new DateTime(action.getStart().getTimeInMillis());
				rDTime.setUtc(true);
				xList.add(xDTime);
				rList.add(rDTime);
			}
		}
		for (DO_DaishoObject currentObject : exceptionList) {
			final DO_Action action = (DO_Action) currentObject;
			if (action.isMarkedDeleted()) {
				final GregorianCalendar gCal = new GregorianCalendar();
				gCal.setTimeInMillis(action.getRepeat().getRptDateOfException().getTime());
				final DateTime xDTime = new DateTime(gCal.getTimeInMillis());
				xDTime.setUtc(true);
				xList.add(xDTime);

			}
		}
		try {
			type.getProperties().add(xDate);
			if (!rList.isEmpty()) {
				type.getProperties().add(rDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an SWT save dialog on the active workbench window's shell, so it must run on the UI
	 * thread; a write error is only logged.
	 */
	private void exportToFile(Writer wrt) {
		final FileDialog fDialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				SWT.SAVE);
		fDialog.setFilterExtensions(new String[] { "*.ics" });
		final String path = fDialog.open();
		// Dialog was cancelled
		if (path == null) {
			return;
		}
		final File newFile = new File(path);
		try {
			final Writer fileWriter = new FileWriter(newFile);
			fileWriter.write(wrt.toString());
			fileWriter.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * A null or empty organizer adds nothing, and a value that does not parse as a URI is logged
	 * and skipped.
	 */
	private void setOrganizer() {
		if ((action.getOrganizer() == null)) {
			return;
		}
		if ((action.getOrganizer().isEmpty())) {
			return;
		}
		final Organizer org = new Organizer();
		try {
			org.setValue(action.getOrganizer());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return;
		}
		type.getProperties().add(org);
	}

	/**
	 * An existing UID is reused so updates and cancellations refer to the same event. Otherwise
	 * three random longs plus a suffix form the UID, e.g. -12, 34, -56 give "-1234-56DAISHO",
	 * which is stored on the action and persisted.
	 */
	private void setUID() {
		final Uid uid = new Uid();
		if ((action.getUID() != null) && (!action.getUID().isEmpty())) {
			uid.setValue(action.getUID());
		} else {
			final Long lng = new Random().nextLong();
			final Long lng2 = new Random().nextLong();
			final Long lng3 = new Random().nextLong();
			uid.setValue(lng.toString() + lng2.toString() + lng3.toString() + "DAISHO");
			action.setCalendarUID(uid.getValue());
			try {
				DH_Action_Handler.getInstance().store(action, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
		type.getProperties().add(uid);
	}

	private void setProdID() {
		final ProdId prodId = new ProdId();
		prodId.setValue(EmailCalendarInterface.ProdID);
		iCal.getProperties().add(prodId);
	}

	/**
	 * Builds a queued mail from the current work environment's default account. Cancellations
	 * always go to the invited list whatever the code. Each address is followed by ", ", so two
	 * addresses give "a, b, " and an empty list gives an empty To.
	 */
	private void createAndSendInvitationEmail(Writer wrt, int code) {
		final DO_Mail email = DO_Mail_Type.getInstance().createNewObj();
		final DO_EmailAccount emailAccount = DH_WorkEnvironment_Handler.getInstance().getCurrentWorkEnvironment()
				.getDefaultEmailAccount();
		email.setFromAddress(emailAccount.getFromAddress());
		email.setFromName(emailAccount.getAccountName());
		String to = "";
		String fileName = "";
		String subject = "";

		if (exportType == CANCEL_EXPORT) {
			fileName = "Invitation Cancellation.ics";
			subject = Messages.getString("ExportCalendar.4");
			for (String currentName : InvitedEmailAddresses) {
				to += currentName + ", ";
			}
		} else {
			if (code == E_ICalInvitation.NOT_INVITED.getCode()) {
				fileName = "Invitation Request.ics";
				subject = Messages.getString("ExportCalendar.6");
				for (String currentName : notInvitedEmailAddresses) {
					to += currentName + ", ";
				}
			} else if (code == E_ICalInvitation.TENTATIVE.getCode()) {
				fileName = "Invitation Update.ics";
				subject = Messages.getString("ExportCalendar.8");
				for (String currentName : InvitedEmailAddresses) {
					to += currentName + ", ";
				}
			}
		}
		email.setTo(to);
		email.setEmailAccount(emailAccount);
		final DO_Attach attachment = DO_Attach_Type.getInstance().createNewObj();
		// Every mail carries the same serialized text produced once by finalizeOutput.
		attachment.setAttachment(fileName, new StringReader(wrt.toString()));
		attachment.setMail(email);
		attachment.setContentType("text/calendar");
		email.setSubject(subject + action.getDesc());
		email.setMessage(createInvitationMessage(code));

		email.setHtml(false);
		// The status is set to WAITING, so the mail is stored for later sending rather than sent
		// here.
		email.setStatus(E_Mail_Status_Type.WAITING);

		try {
			// The mail is stored first, then the attachment is linked to it again and stored, and
			// finally the mail is stored once more.
			DH_Mail_Handler.getInstance().store(email, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		attachment.setMail(email);
		try {
			DH_Attach_Handler.getInstance().store(attachment, null);
			DH_Mail_Handler.getInstance().store(email, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancellation bodies return early with only the cancellation sentence. Other bodies get a
	 * request or update header, then start, location and note lines.
	 */
	private String createInvitationMessage(int code) {
		StringBuilder res = new StringBuilder();

		if (exportType == CANCEL_EXPORT) {
			return res.append(Messages.getString("ExportCalendar.2") + "\"" + action.getDesc() + "\""
					+ Messages.getString("ExportCalendar.3")).toString();
		} else {
			if (code == E_ICalInvitation.NOT_INVITED.getCode()) {
				res.append(Messages.getString("ExportCalendar.9") + "\"" + action.getDesc() + "\"\r"
						+ Messages.getString("ExportCalendar.10"));
			} else {
				res.append(Messages.getString("ExportCalendar.11") + "\"" + action.getDesc() + "\" "
						+ Messages.getString("ExportCalendar.12") + "\r" + Messages.getString("ExportCalendar.13"));
			}
		}
		// Each line is guarded on its own, so a NullPointerException while building one, e.g. from
		// getStart() returning null, drops only that line; the start uses Date.toString in the
		// JVM's default time zone.
		try {
			res.append(Messages.getString("ExportCalendar.18") + "\"" + action.getStart().getTime().toString() + "\""
					+ "\r\n");
		} catch (NullPointerException e) {

		}

		try {
			res.append(Messages.getString("ExportCalendar.22") + "\"" + action.getLocation() + "\""
					+ "\r\n");
		} catch (NullPointerException e) {

		}

		try {
			res.append(Messages.getString("ExportCalendar.26") + "\"" + action.getNote() + "\"" + "\r\n");
		} catch (NullPointerException e) {

		}
		return res.toString();
	}

	/**
	 * Returns null if output failed, so no partial or empty text is used.
	 */
	private Writer finalizeOutput() {
		// Any exception while writing, including one the outputter raises for the calendar's
		// contents, is logged and yields null.
		final CalendarOutputter outputter = new CalendarOutputter();
		final Writer wrt = new StringWriter();

		try {
			outputter.output(iCal, wrt);
			// Closing a StringWriter has no effect, so its text is still readable through toString
			// afterwards.
			wrt.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return wrt;
	}

	/**
	 * For each participant relationship, every address becomes one ATTENDEE with RSVP=TRUE and the
	 * contact's full name as CN. The key is parsed once per relationship, so all addresses of one
	 * relationship land in the same mailing list.
	 */
	private void setContacts() {
		final List<Pair<DO_Relationship, DO_Contact>> pairsList = action.getParticipantsWithSettings();
		for (Pair<DO_Relationship, DO_Contact> pair : pairsList) {
			final DO_ActionContacts_Relationship acRel = (DO_ActionContacts_Relationship) pair.getE1();
			final DO_Contact contact = (DO_Contact) pair.getE2();
			int inviteStatus = E_ICalInvitation.DID_NOT_REPLY.getCode();
			try {
				// A null or non-numeric key falls back to DID_NOT_REPLY.
				inviteStatus = Integer.parseInt(acRel.getInvitationKey());
			} catch (Exception e) {
				inviteStatus = E_ICalInvitation.DID_NOT_REPLY.getCode();
			}
			final String[] invitationEmails = acRel.getAllEmailAddresses();
			for (String emailAdd : invitationEmails) {
				final Attendee attendee = new Attendee();
				try {
					attendee.setValue(emailAdd);
					if (inviteStatus == E_ICalInvitation.NOT_INVITED.getCode()) {
						notInvitedEmailAddresses.add(attendee.getValue());
					} else {
						InvitedEmailAddresses.add(attendee.getValue());
					}

					final Parameter rsvp = new Rsvp(true);
					attendee.getParameters().add(rsvp);
					final Parameter cn = new Cn(contact.getFullName());
					attendee.getParameters().add(cn);

					PartStat stat = null;
					// A key equal to the localized ExportCalendar.14 text yields NEEDS_ACTION; the
					// numeric TENTATIVE, ACCEPTED and DECLINED codes map to the matching PARTSTAT,
					// and anything else gets none. A null key throws here, after the address has
					// already been listed for mailing, so no ATTENDEE is added and nothing is
					// stored.
					if (acRel.getInvitationKey().equals(Messages.getString("ExportCalendar.14"))) {
						acRel.setInvitation(E_ICalInvitation.DID_NOT_REPLY.getCode());
						stat = PartStat.NEEDS_ACTION;
					} else if (acRel.getInvitationKey().equals(String.valueOf(E_ICalInvitation.TENTATIVE.getCode()))) {
						stat = PartStat.TENTATIVE;
					} else if (acRel.getInvitationKey().equals(String.valueOf(E_ICalInvitation.ACCEPTED.getCode()))) {
						stat = PartStat.ACCEPTED;
					} else if (acRel.getInvitationKey().equals(String.valueOf(E_ICalInvitation.DECLINED.getCode()))) {
						stat = PartStat.DECLINED;
					}

					if (stat != null) {
						attendee.getParameters().add(stat);
					}

					type.getProperties().add(attendee);
					// Each exported address resets the relationship to DID_NOT_REPLY and stores
					// it, so a relationship with two addresses is stored twice.
					acRel.setInvitation(E_ICalInvitation.DID_NOT_REPLY.getCode());
					DH_ActionContact_RelationshipHandler.getInstance().store(acRel, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * If setting or adding fails, the error is logged and no DESCRIPTION is added.
	 */
	private void setNote() {
		final Property desc = new Description();
		try {
			desc.setValue(action.getNote());
			type.getProperties().add(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If setting or adding fails, the error is logged and no LOCATION is added.
	 */
	private void setLocation() {
		final Property location = new Location();
		try {
			location.setValue(action.getLocation());
			type.getProperties().add(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DUE is optional; a missing due date throws inside the try, which is silently ignored, so no
	 * DUE is added.
	 */
	private void setDue() {
		try {
			final Due due = new Due();
			final DateTime tempDT = new DateTime(action.getDue().getTimeInMillis());
			tempDT.setUtc(true);
			due.setDate(tempDT);
			type.getProperties().add(due);
		} catch (Exception e) {
		}
	}

	/**
	 * There is no guard here, so a null end date throws out of the constructor.
	 */
	private void setEndDate() {
		final DtEnd endDate = new DtEnd();
		final DateTime tempDT = new DateTime(action.getEnd().getTimeInMillis());
		tempDT.setUtc(true);

		endDate.setDate(tempDT);
		type.getProperties().add(endDate);
	}

	/**
	 * There is no guard here, so a null start date throws out of the constructor.
	 */
	private void setStartDate() {
		final DtStart startDate = new DtStart();
		final DateTime tempDT = new DateTime(action.getStart().getTimeInMillis());
		tempDT.setUtc(true);
		startDate.setDate(tempDT);
		type.getProperties().add(startDate);
	}

	/**
	 * Builds the RRULE value from the first matching repeat pattern, appends UNTIL when an end is
	 * set, and moves DTSTART/DTEND to the first real occurrence while keeping the event's length.
	 * It throws to setRecur on any failure.
	 */
	@SuppressWarnings({ "unused" })
	private String BuildRecurrenceValue(DA_RepeatEntry repeat) throws Exception {
		String recurrenceValue = "";
		String untilDate = "";
		GregorianCalendar startDate = null;

		if (repeat.getRptToDT().getObj() != null) {
			final DateTime dT = new DateTime(repeat.getRptToDT().getObj().getTimeInMillis());
			dT.setUtc(true);
			// MAX_DATE_GREGORIAN marks an open-ended series, so it adds no UNTIL.
			if (!repeat.getRptToDT().getObj().equals(DT_Utils.MAX_DATE_GREGORIAN)) {
				untilDate = dT.toString();
			}
		}

		if (repeat.isAnnualRptDate()) {
			// Java months start at 0, so a stored month of 2 becomes BYMONTH value 3.
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_YEARLY.toString()
					+ ";"
					+ E_ICalParameters.BY_MONTH.toString()
					+ (repeat.getAnnualDate_Month() + 1)
					+ ";"
					+ E_ICalParameters.BY_MONTH_DAY.toString()
					+ repeat.getAnnualDate_DayOfMonth();
			startDate = DT_Utils.getFirstOccurrenceYearlyDate(action.getStart(),
					repeat.getAnnualDate_Month(),
					repeat.getAnnualDate_DayOfMonth());
		} else if (repeat.isAnnualRptDay()) {
			// An occurrence of 5 is written as BYSETPOS -1, the last matching weekday of the
			// month; an occurrence of -1 omits BYSETPOS.
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_YEARLY.toString()
					+ ";"
					+ E_ICalParameters.BY_MONTH.toString()
					+ (repeat.getAnnualDay_Month() + 1)
					+ ";"
					+ E_ICalParameters.BY_DAY.toString()
					+ DT_Utils.getICalendarDayFromJavaCalendar(repeat.getAnnualDay_DayOfWeek())
					+ ";"
					+ ((repeat.getAnnualDay_Occur()) != -1 ? (E_ICalParameters.BY_SET_POS.toString() +
					((repeat.getAnnualDay_Occur() != 5) ?
							repeat.getAnnualDay_Occur() :
							-1)) : "");
			startDate = DT_Utils.getFirstOccurrenceYearlyDay(action.getStart(),
					repeat.getAnnualDay_Month(), (repeat.getAnnualDay_Occur() != 5) ?
							repeat.getAnnualDay_Occur() :
							-1,
					repeat.getAnnualDay_DayOfWeek());
		} else if (repeat.isMonthlyRptDayOfMonth()) {
			// The same interval value is used for monthly-by-date and monthly-by-weekday rules.
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_MONTHLY.toString()
					+ ";"
					+ E_ICalParameters.INTERVAL.toString()
					+ repeat.getRptInterval().getInt()
					+ ";"
					+ E_ICalParameters.BY_MONTH_DAY.toString()
					+ repeat.getMonthlyPattern_DayOfMonth();
			startDate = DT_Utils.getFirstOccurrenceMonthlyDate(action.getStart(), repeat.getMonthlyPattern_DayOfMonth());
		} else if (repeat.isMonthlyRptDayOfWeek()) {
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_MONTHLY.toString()
					+ ";"
					+ E_ICalParameters.INTERVAL.toString()
					+ repeat.getRptInterval().getInt()
					+ ";"
					+ E_ICalParameters.BY_DAY.toString()
					+ DT_Utils.getICalendarDayFromJavaCalendar(repeat.getMonthlyPattern_DayOfWeek())
					+ ";"
					+ ((repeat.getMonthlyPattern_OccuranceOfDay()) != -1 ? (E_ICalParameters.BY_SET_POS.toString() +
					((repeat.getMonthlyPattern_OccuranceOfDay() != 5) ?
							repeat.getMonthlyPattern_OccuranceOfDay() :
							-1))
							: ""
							);
			startDate = DT_Utils.getFirstOccurrenceMonthlyDay(action.getStart(),
					(repeat.getMonthlyPattern_OccuranceOfDay() != 5) ? repeat.getMonthlyPattern_OccuranceOfDay() : -1,
							repeat.getMonthlyPattern_DayOfWeek()
							);
		} else if (repeat.isWeeklyRepeat()) {
			// Week days are converted twice: to iCalendar day codes for BYDAY and to Java day
			// constants for the first-occurrence search.
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_WEEKLY.toString()
					+ ";"
					+ E_ICalParameters.INTERVAL.toString()
					+ repeat.getRptInterval().getInt()
					+ ";"
					+ E_ICalParameters.BY_DAY.toString()
					+ DT_Utils.convertDaishoToiCal4jDays(repeat.getRptWeekPat());

			startDate = DT_Utils.getFirstOccurrenceWeekly(action.getStart(),
					DT_Utils.convertDaishoToJavaDays(repeat.getRptWeekPat()));
		} else if (repeat.isDailyRepeatEveryDay()) {
			// Daily rules have no INTERVAL and leave startDate null, so DTSTART and DTEND keep the
			// action's own times.
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_DAILY.toString();
		} else if (repeat.isDailyRepeatWorkDay()) {
			// Monday to Friday as Java constants for finding the first occurrence, while the rule
			// itself uses the WORK_DAYS value.
			final List<Integer> workDays = new ArrayList<Integer>();
			workDays.add(new Integer(java.util.Calendar.MONDAY));
			workDays.add(new Integer(java.util.Calendar.TUESDAY));
			workDays.add(new Integer(java.util.Calendar.WEDNESDAY));
			workDays.add(new Integer(java.util.Calendar.THURSDAY));
			workDays.add(new Integer(java.util.Calendar.FRIDAY));
			recurrenceValue = E_ICalParameters.FREQ.toString() + E_ICalParameters.FREQ_WEEKLY.toString()
					+ ";"
					+ E_ICalParameters.BY_DAY.toString()
					+ E_ICalParameters.WORK_DAYS.toString();
			startDate = DT_Utils.getFirstOccurrenceWeekly(action.getStart(), workDays);
		}

		// An end date only adds ";" plus the UNTIL parameter and the UTC text of that date; an
		// open-ended series leaves the value as built above.
		recurrenceValue = recurrenceValue
				+ (untilDate.isEmpty() ? "" :
					(";" + E_ICalParameters.UNTIL.toString() + untilDate));

		// Duration is kept in minutes: for an action running 10:00 to 11:30, the 90 minutes are
		// added to the first occurrence, so DTEND lands 90 minutes after the new DTSTART.
		if (startDate != null) {
			final DateTime dTs = new DateTime(startDate.getTimeInMillis());
			dTs.setUtc(true);
			// Depends on setStartDate and setEndDate having already added DTSTART and DTEND.
			type.getProperty("DTSTART").setValue(dTs.toString());
			final long minutes = DT_Utils.getDateDifference(action.getStart(), action.getEnd());
			final GregorianCalendar end = (GregorianCalendar) startDate.clone();
			end.add(java.util.Calendar.MINUTE, (int) minutes);
			final DateTime dTe = new DateTime(end.getTimeInMillis());
			dTe.setUtc(true);
			type.getProperty("DTEND").setValue(dTe.toString());
		}

		return recurrenceValue;
	}

	/**
	 * The SUMMARY is added even when setting its value failed, leaving it empty.
	 */
	private void setSubject() {
		final Property summary = new Summary();
		try {
			summary.setValue(action.getDesc());
		} catch (Exception e) {
			e.printStackTrace();
		}
		type.getProperties().add(summary);
	}

	/**
	 * Priority codes 0, 1 and 2 map to LOW, MEDIUM and HIGH; other values have no mapping.
	 */
	private void setPriority() {
		Priority priority = null;
		if (action.getPriority() == 0) {
			priority = Priority.LOW;
		} else if (action.getPriority() == 1) {
			priority = Priority.MEDIUM;
		} else if (action.getPriority() == 2) {
			priority = Priority.HIGH;
		}
		type.getProperties().add(priority);
	}

	/**
	 * Private actions become CLASS:PRIVATE and all others CLASS:PUBLIC.
	 */
	private void setClass() {
		Property clas = null;
		if (action.isPrivate()) {
			clas = Clazz.PRIVATE;
		} else {
			clas = Clazz.PUBLIC;
		}
		type.getProperties().add(clas);
	}
}

package com.miberex.daisho.email.ical;

import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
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
import com.miberex.daisho.email.composer.EmailEditor;
import com.miberex.daisho.email.ical.obj.DaishoCalendar;
import com.miberex.daisho.email.ical.obj.DaishoCalendarHelper;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalReply;
import com.miberex.daisho.ical.E_ICalStatus;
import com.miberex.daisho.ical.util.exporting.CalBuilder;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.data.UnfoldingReader;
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
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.apache.log4j.Logger;

/**
 * The <span style="color: red;"><b>EmailCalendarInterface</b></span> Should
 * Represents a .ics file and it's interface for the Email Client module.
 */
public class EmailCalendarInterface {
	private static final Logger log = Logger
			.getLogger(EmailCalendarInterface.class);
	public final static String TEXT_CALENDAR = "text/calendar";
	private static final String ZERO_WHITE_SPACE_OR_MORE = "[ \t\n\f\r]*";
	private static final String MAIL_TO = "mailto:[ \t\n\f\r]*";
	private static final String RECURRENCE_ID = "RECURRENCE-ID";
	private static final String EMPTY_STRING = "";
	private static final String TIME_FIELD = "T000000z";
	private final static DH_Mail_Handler mailHandler = DH_Mail_Handler
			.getInstance();
	private Calendar _ResponseCal;
	private Calendar _InvitationCal;
	private DO_Mail _InvitationMail;
	private ImportICalendar imp;
	private boolean trashInvitation;

	/**
	 * Constructor for the EmailCalenderInterface
	 * 
	 * @param file
	 *            the .ics file to be surfaced.
	 * @param email
	 *            the mail carrying the invitation.
	 */
	public EmailCalendarInterface(File file, DO_Mail email)
			throws FileNotFoundException {
		// The invitation mail is kept so a reply can fall back to its sender and so
		// trashInvitation can flag it after replying.
		_InvitationMail = email;
		_ResponseCal = new Calendar();
		try {
			FileReader rdr = new FileReader(file);
			UnfoldingReader ufr = new UnfoldingReader(rdr, true);
			_InvitationCal = new CalendarBuilder().build(ufr);
		} catch (ParserException e) {
			log.error(e.getMessage(), e);
			// A parse failure is retried once on a patched copy; if that also fails,
			// _InvitationCal stays null and later calls that read it will throw or return their
			// failure value.
			this.patchICal(file);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

		// The file is opened a second time here, independently of the parse above, so the importer
		// gets its own reader even when parsing failed.
		imp = new ImportICalendar(new FileReader(file), email.getFromAddress());
	}

	/**
	 * Rewrites the file into a temporary copy, appending TIME_FIELD to any RECURRENCE-ID line that
	 * has no "T", so a date-only value becomes a date-time before parsing again. Any failure is
	 * only logged.
	 */
	private void patchICal(File file) {
		try {
			File tempFile = File.createTempFile("tempo", "ics");
			PrintWriter wrt = new PrintWriter(tempFile);
			BufferedReader rdr = new BufferedReader(new FileReader(file));
			String currentLine = EMPTY_STRING;
			while ((currentLine = rdr.readLine()) != null) {
				// The check is for any "T" on the whole line, and the property name RECURRENCE-ID
				// itself contains none, so only the value part decides whether the time is added.
				if (currentLine.contains(RECURRENCE_ID)
						&& (!currentLine.contains("T")))
					currentLine += TIME_FIELD;
				wrt.println(currentLine);
			}
			// The writer must be closed before the copy is reread, or buffered lines would be
			// missing from the parse.
			wrt.close();
			FileReader rdr2 = new FileReader(tempFile);
			UnfoldingReader ufr = new UnfoldingReader(rdr2, true);
			_InvitationCal = new CalendarBuilder().build(ufr);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Constructor for EmailCalendarInterface
	 * 
	 * @param iCal
	 *            The iCalendar object represented.
	 */
	public EmailCalendarInterface(Calendar iCal) {
		// This constructor sets no importer and no invitation mail, so addToCalendar,
		// getDaishoCalendar and the trash step of replyToInvitation need the file constructor.
		_ResponseCal = new Calendar();
		_InvitationCal = iCal;
	}

	public void trashInvitation(boolean trashInvitation) {
		this.trashInvitation = trashInvitation;
	}

	/**
	 * Replies to the invitation on the calendar.
	 * <p>
	 * This Method Calls for the creation of a Reply object, and if the reply
	 * should be edited it opens a mail editor, otherwise it stores the mail as
	 * waiting to be sent.
	 * 
	 * @param status
	 *            Represents the status code for the reply as in
	 *            E_ICalStatus.STATUS_X.getCode()
	 * @param editable
	 *            true if the resulted reply should be editable in an email
	 *            editor and false otherwise
	 */
	public void replyToInvitation(int status, boolean editable) {
		// A reply is built only when the user's own attendee entry carries RSVP=TRUE; for any
		// other result nothing is sent and the invitation is not trashed.
		if (replyRequested() == E_ICalReply.REPLY_REQUESTED.getCode()) {
			DO_Mail replyMail = this.getReplyMail(status);
			if (replyMail == null)
				return;
			if (editable) {
				EmailEditor editor = new EmailEditor(replyMail, true);
				editor.open();
			} else {
				// A non-editable reply is stored as WAITING to be picked up for sending; the
				// editable path hands storing over to the editor.
				replyMail.setStatus(E_Mail_Status_Type.WAITING);
				replyMail.setRead(true);
				try {
					mailHandler.store(replyMail, null);
				} catch (DaishoDB_Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			if (trashInvitation)
				mailHandler.storeTrashFlag(_InvitationMail, true, null);
		}
	}

	/**
	 * This method populates and returns a valid reply mail with all the
	 * needed parameters filled in.
	 * 
	 * @param status
	 *            The responding status of the reply as in
	 *            E_ICalStatus.STATUS_X.getCode()
	 * @return The created DO_Mail object, or null on failure.
	 * @see E_ICalStatus
	 */
	private DO_Mail getReplyMail(int status) {
		// The same mail object is stored twice: first with only its calendar status, and again at
		// the end with all fields and the attachment.
		DO_Mail email = DO_Mail_Type.getInstance().createNewObj();
		try {
			// The reply has to reuse the invitation's UID so the organizer can match it to the
			// original event.
			String UID = _InvitationCal.getComponent(Component.VEVENT)
					.getProperty(Property.UID).getValue();
			if (UID == null)
				return null;
			Method method = Method.REPLY;
			// The properties are added to the shared _ResponseCal, so a second call on the same
			// instance adds a second METHOD, PRODID, VERSION and VEVENT.
			_ResponseCal.getProperties().add(method);
			_ResponseCal.getProperties().add(new CalBuilder().getProductId());
			Version v = Version.VERSION_2_0;
			_ResponseCal.getProperties().add(v);
			Component vevent = new VEvent();
			Property uid = new Uid();
			Property org = new Organizer();
			Clazz clazz = Clazz.PRIVATE;
			uid.setValue(UID);
			// adding the organizer
			String mailTo = DaishoCalendarHelper
					.iCal2DaishoEmailAddressAdapter(_InvitationCal
							.getComponent(Component.VEVENT)
							.getProperty(Property.ORGANIZER).getValue());
			// With no usable ORGANIZER address, the reply goes back to the sender of the
			// invitation mail.
			if (mailTo == null || mailTo.isEmpty())
				org.setValue("MAILTO:" + _InvitationMail.getFromAddress());
			else
				org.setValue("MAILTO:" + mailTo);
			// adding the attendee
			Property me = new Attendee();
			// Status codes other than accepted, declined and tentative leave stat null, and that
			// null is then added as the attendee's parameter.
			PartStat stat = null;
			if (status == E_ICalStatus.STATUS_ACCEPTED.getCode()) {
				stat = PartStat.ACCEPTED;
				email.setCalendarStatus(E_MailCalendarStatus.ACCEPTED);
			} else if (status == E_ICalStatus.STATUS_DECLINED.getCode()) {
				stat = PartStat.DECLINED;
				email.setCalendarStatus(E_MailCalendarStatus.DECLINED);
			} else if (status == E_ICalStatus.STATUS_TENTATIVE.getCode()) {
				stat = PartStat.TENTATIVE;
				email.setCalendarStatus(E_MailCalendarStatus.TENTATIVE);
			}
			DH_Mail_Handler.getInstance().store(email, null);

			me.getParameters().add(stat);
			DO_EmailAccount myEmailAccount = getCorrespindingEmailAccount();
			// The attendee is identified by the account address the reply is sent from, not by the
			// address the invitation named.
			me.setValue("MAILTO:" + myEmailAccount.getFromAddress());
			Property startDate = new DtStart();
			// DTSTART, DTEND and SUMMARY are copied without a null check; if the invitation lacks
			// one, the catch below returns null.
			startDate.setValue(_InvitationCal.getComponent(Component.VEVENT)
					.getProperty(Property.DTSTART).getValue());
			Property endDate = new DtEnd();
			endDate.setValue(_InvitationCal.getComponent(Component.VEVENT)
					.getProperty(Property.DTEND).getValue());
			// DESCRIPTION and RRULE are optional and are only copied when present.
			if (_InvitationCal.getComponent(Component.VEVENT).getProperty(
					Property.DESCRIPTION) != null) {
				Property desc = new Description();
				desc.setValue(_InvitationCal.getComponent(Component.VEVENT)
						.getProperty(Property.DESCRIPTION).getValue());
				vevent.getProperties().add(desc);
			}
			if (_InvitationCal.getComponent(Component.VEVENT).getProperty(
					Property.RRULE) != null) {
				Property rrule = new RRule();
				rrule.setValue(_InvitationCal.getComponent(Component.VEVENT)
						.getProperty(Property.RRULE).getValue());
				vevent.getProperties().add(rrule);
			}
			Property summary = new Summary();
			summary.setValue(_InvitationCal.getComponent(Component.VEVENT)
					.getProperty(Property.SUMMARY).getValue());
			vevent.getProperties().add(startDate);
			vevent.getProperties().add(endDate);
			vevent.getProperties().add(summary);
			vevent.getProperties().add(me);
			vevent.getProperties().add(uid);
			vevent.getProperties().add(clazz);
			vevent.getProperties().add(org);
			_ResponseCal.getComponents().add(vevent);
			CalendarOutputter outputter = new CalendarOutputter();
			StringWriter swrt = new StringWriter();
			outputter.output(_ResponseCal, swrt);
			swrt.close();
			DO_Attach newAttachment = DO_Attach_Type.getInstance()
					.createNewObj();
			newAttachment.setAttachment("Invitation-reply.ics",
					new StringReader(swrt.toString()));
			// The size is estimated at two bytes per character of the serialized calendar, for
			// example 500 characters give 1000.
			newAttachment.setSize(2 * swrt.toString().length());
			newAttachment.setContentType(TEXT_CALENDAR);
			email.setFromAddress(myEmailAccount.getFromAddress());
			email.setReplyTo(myEmailAccount.getReplyToAddress());
			// The recipient is the organizer value with the "MAILTO:" prefix removed; the
			// replacement is case sensitive, matching the prefix set above.
			String toAdd = org.getValue().replaceAll("MAILTO:", "");
			email.setTo(toAdd);
			email.setEmailAccount(myEmailAccount);
			email.setSubject(Messages.getString("EmailCalendarInterface.5"));
			email.setHtml(true);
			email.setRead(true);
			email.addForStoring(newAttachment, null);
			mailHandler.store(email, null);
			return email;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * This method returns the corresponding email account for the incoming iCal
	 * file.
	 * <p>
	 * This method checks if the invitation mail has an email account attached
	 * to it, and if not it takes the Default EmailAccount of the current work
	 * environment.
	 * 
	 * @return The corresponding DO_EmailAccount object.
	 */
	private DO_EmailAccount getCorrespindingEmailAccount() {
		// Prefers the account the invitation arrived on, otherwise the current work environment's
		// default account.
		DO_EmailAccount account = null;
		account = _InvitationMail.getEmailAccount();
		if (account == null) {
			account = DH_WorkEnvironment_Handler.getInstance()
					.getCurrentWorkEnvironment().getDefaultEmailAccount();
		}
		return account;
	}

	/**
	 * This method Populates all the relative objects for a calendar surface in
	 * the electronic mail including: 1/ The action Recurring Frequency, 2/ The
	 * Who reply_to_email 3/ The When time_from - time_to
	 * 
	 * @param cal
	 *            The CalendarComposite Holder
	 */
	public void populateCalendarComposite(CalendarComposite cal) {
		// The result of this first call is not used; only the second try block below affects the
		// composite.
		try {
			_InvitationCal.getMethod();
		} catch (Exception pe) {
			boolean parserError = pe instanceof ParserException;
		}
		try {
			Method method = _InvitationCal.getMethod();
			Component vevent = _InvitationCal.getComponent(Component.VEVENT);
			if (method != null && method.getValue().equals(Method.REQUEST.getValue())) {
				// Perspective 1 is REQUEST, 2 is REPLY and 3 is CANCEL; any other method sets
				// neither perspective nor type.
				cal.setCalendarPerspective(1);
				if (vevent.getProperty(Property.DESCRIPTION) != null)
					cal.setDesc(vevent.getProperty(Property.DESCRIPTION)
							.getValue());
				cal.setType(Messages.getString("EmailCalendarInterface.6"));
			} else if (method != null && method.getValue().equals(Method.REPLY.getValue())) {
				cal.setCalendarPerspective(2);
				// Only the first ATTENDEE is shown, as a reply carries the responding attendee.
				Attendee person = (Attendee) vevent.getProperty("ATTENDEE");
				Parameter cn = person.getParameter("CN");
				String name = EMPTY_STRING;
				if (cn != null)
					name = cn.getValue();
				try {
					cal.setWho(name + " <"
							+ DaishoCalendarHelper
									.iCal2DaishoEmailAddressAdapter(person
											.getValue()) + ">");
				} catch (Exception e) {

					cal.setWho(Messages
							.getString("EmailCalendarInterface.10"));
				}
				try {
					String partstat = vevent.getProperty("ATTENDEE")
							.getParameter("PARTSTAT").getValue();
					String status = "";
					if (partstat.equals(PartStat.ACCEPTED.getValue())) {
						status = Messages
								.getString("EmailCalendarInterface.9");
					} else if (partstat.equals(PartStat.DECLINED.getValue())) {
						status = Messages
								.getString("EmailCalendarInterface.20");
					} else {
						status = Messages
								.getString("EmailCalendarInterface.24");
					}
					cal.setPartStat(status);

				} catch (Exception e) {
					cal.setPartStat(Messages
							.getString("EmailCalendarInterface.11"));
				}
				cal.setType(Messages.getString("EmailCalendarInterface.12"));
			} else if (method != null && method.getValue().equals(Method.CANCEL.getValue())) {
				cal.setCalendarPerspective(3);
				cal.setType(Messages.getString("EmailCalendarInterface.13"));
			}
			try {
				cal.setWhat(vevent.getProperty(Property.SUMMARY).getValue());
			} catch (Exception e) {
				cal.setWhat(EMPTY_STRING);
			}
			Date start = null;
			Date end = null;
			try {
				start = ((DateProperty) vevent.getProperty(Property.DTSTART))
						.getDate();
				end = ((DateProperty) vevent.getProperty(Property.DTEND))
						.getDate();
				cal.setWhen(Messages.getString("EmailCalendarInterface.14")
						+ start.toLocaleString()
						+ Messages.getString("EmailCalendarInterface.15")
						+ end.toLocaleString());
			} catch (Exception e) {
				cal.setWhen(Messages.getString("EmailCalendarInterface.16"));
			}
			// If DTSTART or DTEND failed above, start or end is null here and the outer catch ends
			// population before location and vEvent are set.
			if (vevent.getProperty(Property.RRULE) != null) {
				Recur rrule = ((RRule) vevent.getProperty(Property.RRULE))
						.getRecur();
				cal.setWhen(formatRecuringWhenString(rrule)
						+ Messages.getString("EmailCalendarInterface.17")
						+ start.toLocaleString()
						+ Messages.getString("EmailCalendarInterface.18")
						+ end.toLocaleString());
			}
			Property prop;
			if ((prop = vevent.getProperty(Property.LOCATION)) != null)
				cal.setWhere(prop.getValue());
			else
				cal.setWhere(EMPTY_STRING);
			cal.setvEvent(vevent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the When String for the calendar component: the input is the
	 * recurrence of the extracted RRULE icalendar property and the output is a
	 * human readable format for displaying the recurring event date.
	 * 
	 * @param rrule
	 *            The recurrence rule from the iCal file
	 * @return The formatted WHEN string stored in the CalendarComposite.
	 */
	private String formatRecuringWhenString(Recur rrule) {
		// Builds the text piece by piece from localized message keys; an interval of 1 adds no
		// number. For example an interval of 2 appends "2. ".
		String recRes = Messages.getString("EmailCalendarInterface.19");
		if (rrule.getInterval() > 1)
			recRes += rrule.getInterval() + ". ";
		if (rrule.getFrequency().equalsIgnoreCase("YEARLY")) {
			recRes += Messages.getString("EmailCalendarInterface.21");
			if (rrule.getInterval() > 1)
				recRes += Messages.getString("EmailCalendarInterface.22");
			recRes += Messages.getString("EmailCalendarInterface.23");
			String occurStatus = "";
			String days = "";
			if (rrule.getDayList() != null) {
				if (rrule.getSetPosList() != null
						&& !rrule.getSetPosList().isEmpty()) {
					// Only the first BYSETPOS entry is read: 1 to 4 choose ordinal texts, any
					// other value, including -1, uses the fallback text.
					if (((Integer) rrule.getSetPosList().get(0)).intValue() == 1) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.26");
					} else if (((Integer) rrule.getSetPosList().get(0))
							.intValue() == 2) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.27");
					} else if (((Integer) rrule.getSetPosList().get(0))
							.intValue() == 3) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.28");
					} else if (((Integer) rrule.getSetPosList().get(0))
							.intValue() == 4) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.29");
					} else {
						occurStatus += Messages
								.getString("EmailCalendarInterface.30");
					}
				}
				for (Object day2 : rrule.getDayList()) {
					WeekDay currentDay = (WeekDay) day2;
					if (!days.isEmpty())
						days += ", " + currentDay;
					else
						days += currentDay;
				}
				recRes += occurStatus + days
						+ ((days.isEmpty()) ? EMPTY_STRING : Messages
								.getString("EmailCalendarInterface.33"));
			} else if (rrule.getMonthDayList() != null) {
				for (Object day2 : rrule.getMonthDayList()) {
					Integer currentDay = (Integer) day2;
					if (!days.isEmpty())
						days += ", " + currentDay.intValue();
					else
						days += currentDay;
				}
				recRes += days + " ";
			}
			// This loop reads the month-day list, not the month list, and appends to days, which
			// may already hold month days from the branch above.
			if (rrule.getMonthList() != null) {
				for (Object dayOfMonth : rrule.getMonthDayList()) {
					Integer currentDay = (Integer) dayOfMonth;
					if (!days.isEmpty())
						days += ", " + currentDay.intValue() + ".";
					else
						days += " " + currentDay + ".";
				}
				String monthString = "";
				GregorianCalendar gregCal = new GregorianCalendar();
				for (Object month : rrule.getMonthList()) {
					Integer currentMonth = (Integer) month;
					// Recurrence months run 1 to 12 while GregorianCalendar months run 0 to 11, so
					// 1 is subtracted before formatting, for example 3 becomes index 2 and is
					// printed as the short month name.
					gregCal.set(GregorianCalendar.MONTH, currentMonth.intValue() - 1);
					String currentMonthStr = String.format("%tb", gregCal);
					if (!monthString.isEmpty())
						monthString += ", " + currentMonthStr;
					else
						monthString += currentMonthStr;
				}
				recRes += days + " " + monthString + " ";
				// Yearly rules without BYMONTH fall through to the final return without the month
				// part.
				return recRes;
			}
		} else if (rrule.getFrequency().equalsIgnoreCase("MONTHLY")) {
			recRes += Messages.getString("EmailCalendarInterface.38");
			if (rrule.getInterval() > 1)
				recRes += Messages.getString("EmailCalendarInterface.7");
			recRes += Messages.getString("EmailCalendarInterface.40") + " ";
			String occurStatus = "";
			String days = "";
			// Monthly rules without BYSETPOS add no day text at all.
			if (rrule.getSetPosList() != null
					&& !rrule.getSetPosList().isEmpty()) {
				if (rrule.getSetPosList() != null
						&& !rrule.getSetPosList().isEmpty()) {
					if (((Integer) rrule.getSetPosList().get(0)).intValue() == 1) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.43");
					} else if (((Integer) rrule.getSetPosList().get(0))
							.intValue() == 2) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.44");
					} else if (((Integer) rrule.getSetPosList().get(0))
							.intValue() == 3) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.45");
					} else if (((Integer) rrule.getSetPosList().get(0))
							.intValue() == 4) {
						occurStatus += Messages
								.getString("EmailCalendarInterface.46");
					} else {
						occurStatus += Messages
								.getString("EmailCalendarInterface.47");
					}
				}
				for (Object day2 : rrule.getDayList()) {
					WeekDay currentDay = (WeekDay) day2;
					if (!days.isEmpty())
						days += "," + currentDay;
					else
						days += currentDay;
				}
				recRes += occurStatus + days + ((days.isEmpty()) ? "" : " ");
				return recRes;
			}
		} else {
			if (rrule.getFrequency().equalsIgnoreCase("WEEKLY")) {
				recRes += Messages.getString("EmailCalendarInterface.51");
				if (rrule.getInterval() > 1)
					recRes += Messages.getString("EmailCalendarInterface.25");
				recRes += Messages.getString("EmailCalendarInterface.53");
				String days = "";
				GregorianCalendar gregCal = new GregorianCalendar();
				for (Object day2 : rrule.getDayList()) {
					WeekDay currentDayy = (WeekDay) day2;
					// Converts the iCal weekday to a Calendar day constant so the short day name
					// comes from the default locale.
					int calDay = WeekDay.getCalendarDay(currentDayy);
					gregCal.set(GregorianCalendar.DAY_OF_WEEK, calDay);
					String currentDay = String.format("%ta", gregCal);
					if (!days.isEmpty())
						days += ", " + currentDay;
					else
						days += currentDay;
				}
				recRes += days + ((days.isEmpty()) ? "" : " ");
				return recRes;
			}
			if (rrule.getFrequency().equalsIgnoreCase("DAILY")) {
				recRes += Messages.getString("EmailCalendarInterface.58")
						+ " ";
				if (rrule.getInterval() > 1)
					recRes += Messages.getString("EmailCalendarInterface.32")
							+ " ";
			}
		}
		return recRes;
	}

	/**
	 * Checks whether an entry with the same UID is found in the user's actions
	 * <p>
	 * Selectes the VEVENT from the iCalendar file, extracts the UID property
	 * and looks it up in the user's Actions Database.
	 * 
	 * @return True if an Action with same UID already exists and false
	 *         otherwise. Default is false if exception occurs.
	 */
	public boolean foundInActions() {
		String UID;
		try {
			// Returns false when there is no VEVENT, no UID value or an empty UID, and also on any
			// exception.
			Component type = _InvitationCal.getComponent("VEVENT");
			if (type == null)
				return false;
			UID = type.getProperty(Property.UID).getValue();
			if (UID == null)
				return false;
			else {
				if (UID.isEmpty())
					return false;
				else {
					DO_Action action = DH_Action_Handler.getInstance()
							.getActionWithUID(UID);
					if (action != null)
						return true;
					else
						return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * This Method returns the action with the same UID as the represented
	 * VEVENT.
	 * 
	 * @return The matching action, or null if none found.
	 */
	public DO_Action getAction() {
		DO_Action action = null;
		String UID;
		try {
			Component type = _InvitationCal.getComponent("VEVENT");
			if (type == null)
				return null;
			UID = type.getProperty(Property.UID).getValue();
			if (UID == null)
				return null;
			else {
				if (UID.isEmpty())
					return null;
				else
					action = DH_Action_Handler.getInstance().getActionWithUID(
							UID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return action;
	}

	/**
	 * Adds the represented iCal object to the user's calendar
	 * 
	 * @param invitation
	 *            Representing the invitation status
	 */
	public void addToCalendar(E_ICalInvitation invitation) {
		// An existing action is imported again only when isUpdate finds the invitation's DTSTAMP
		// to be at or after the stored action's stamp.
		if (!foundInActions() || isUpdate()) // check if the entry is present in
			// user's actions
			imp.populateAndSaveAction(true, invitation);
	}

	/**
	 * This method checks whether the action object represented by the
	 * EmailcalendarInterface is an update to an already existing one.
	 * 
	 * @return True if its an UPDATE and False otherwise
	 */
	private boolean isUpdate() {
		try {
			String stamp = _InvitationCal.getComponent(Component.VEVENT)
					.getProperty(Property.DTSTAMP).getValue();
			// DTSTAMP is parsed as an iCal date-time string; an unparsable stamp counts as an
			// update.
			DateTime dTime = new DateTime(stamp);
			GregorianCalendar gCal = new GregorianCalendar();
			gCal.setTimeInMillis(dTime.getTime());
			dTime.toGMTString();
			DO_Action act = this.getAction();
			act.getStamp().getTime().toGMTString();
			// Equal stamps also count as an update, so re-adding the same invitation overwrites
			// the action.
			if (act.getStamp().before(gCal) || act.getStamp().equals(gCal)) {
				return true;
			}
			return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Removes the entry from the user's calendar in case found
	 * <P>
	 * Searches for the action using the foundInActions() and removes it from
	 * the database in case found.
	 */
	public void removeFromCalendar() {
		if (foundInActions()) {
			try {
				// getAction runs its lookup again instead of reusing the result of foundInActions.
				DH_Action_Handler.getInstance().delete(this.getAction(), null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the iCalendar object representing the input File. Used for the
	 * calendar import utilities.
	 * 
	 * @param file
	 *            The input File instance
	 * @return The corresponding iCalendar object
	 */
	public static Calendar getICalendarObject(File file) {

		try {
			Reader rdr = new FileReader(file);
			UnfoldingReader ufr = new UnfoldingReader(rdr, true);
			return new CalendarBuilder().build(ufr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This Method returns the reply requested status of the represented iCal
	 * object if the current user, meaning that it searches in the DB for an
	 * email that is constent with the RSVP property of invitation, otherwise it
	 * returns NOT_INVITED.
	 * 
	 * @return The responding reply_requested status code as in REPLY_X.
	 */
	public int replyRequested() {
		// Attendees are first matched against the reply-to addresses of all the user's email
		// accounts; the first match decides.
		VEvent vevent = (VEvent) _InvitationCal.getComponent(Component.VEVENT);
		PropertyList attendeeList = vevent.getProperties(Property.ATTENDEE);
		// 1. we get the list of all the user's email accounts
		List<DO_DaishoObject> accounts = null;
		try {
			accounts = DH_EmailAccount_Handler.getInstance().getAll();
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// Both lists are compared after lowercasing the attendee value and removing "mailto:";
		// account addresses are compared ignoring case.
		for (Iterator iterator = attendeeList.iterator(); iterator.hasNext();) {
			Attendee attendee = (Attendee) iterator.next();
			String emailAddress = formatAsEmailAddress(attendee.getValue());
			// 2. check if the current user is invited
			for (Iterator iterator1 = accounts.iterator(); iterator1.hasNext();) {
				DO_DaishoObject current = (DO_DaishoObject) iterator1.next();
				DO_EmailAccount emailAccount = (DO_EmailAccount) current;
				if (emailAccount.getReplyToAddress().equalsIgnoreCase(emailAddress)) {
					// 3. check if the reply_requested code if present for me.
					Rsvp pStat = (Rsvp) attendee.getParameter(Parameter.RSVP);
					if (pStat != null) {
						if (pStat.getValue().equals(Rsvp.TRUE.getValue()))
							return E_ICalReply.REPLY_REQUESTED.getCode();
						else
							return E_ICalReply.REPLY_NOT_REQUESTED.getCode();
					} else
						return E_ICalReply.REPLY_NOT_REQUESTED.getCode();
				}
			}
		}
		// Without an account match, an attendee matching one of the database owner's contact
		// addresses counts as invited without a reply request.
		for (Object currentAttendee : attendeeList) {
			Attendee attendee = (Attendee) currentAttendee;
			String emailAddress = formatAsEmailAddress(attendee.getValue());
			DO_Database_Owner owner = DH_Database_Owner_Handler.getInstance()
					.getDBOwner();
			DO_Contact ownerContact = owner.getContact();
			for (DO_Dataset currentDataset : ownerContact.getAllDatasets()) {
				for (Object email : currentDataset.getEmails()) {
					DO_Email currentEmail = (DO_Email) email;
					if (currentEmail.getEmailAddress().equalsIgnoreCase(emailAddress)) {
						return E_ICalReply.REPLY_NOT_REQUESTED.getCode();
					}
				}
			}
		}
		return E_ICalReply.NOT_INVITED.getCode();
	}

	/**
	 * This method strips all the unneeded characters and returns the address in
	 * lowercaseString.
	 * 
	 * @param value
	 *            The value to be formatted
	 * @return The formatted value
	 */
	private String formatAsEmailAddress(String value) {
		// The value is lowercased first, so an uppercase "MAILTO:" prefix is removed as well,
		// together with any whitespace after the colon.
		return value.toLowerCase().replaceAll(MAIL_TO, EMPTY_STRING);
	}

	/**
	 * This Method returns the relationship between a contact and an action from
	 * a List of Pairs.
	 * 
	 * @param list
	 *            The list of pairs to be searched
	 * @param contact
	 *            The contact for witch the relationship has to be found
	 * @return The found DO_ActionContacts_Relationship object, null if none
	 *         found.
	 */
	public static DO_ActionContacts_Relationship getRelationshipFromPairsList(
			List<Pair<DO_Relationship, DO_Contact>> list, DO_Contact contact) {
		// Returns the relationship of the first pair whose contact equals the given one; the cast
		// expects it to be an action-contact relationship.
		for (Pair<DO_Relationship, DO_Contact> pair : list) {
			DO_Contact currentContact = pair.getE2();
			if (currentContact.equals(contact))
				return (DO_ActionContacts_Relationship) pair.getE1();
		}
		return null;
	}

	/**
	 * This method returns the pair containing the given contact in the list of
	 * pairs containing Relationships objects and Contact Objects.
	 * 
	 * @param list
	 *            The list to be searched.
	 * @param contact
	 *            The contact to match.
	 * @return The found Pair object, and null if none found.
	 */
	public static Pair<DO_Relationship, DO_Contact> getMatchingPairFromPairsList(
			List<Pair<DO_Relationship, DO_Contact>> list, DO_Contact contact) {
		for (Pair<DO_Relationship, DO_Contact> pair : list) {
			DO_Contact currentContact = pair.getE2();
			if (currentContact.equals(contact))
				return pair;
		}
		return null;
	}

	/**
	 * This method returns the DaishoCalendar object represented by the
	 * EmailCalendarInterface.
	 * 
	 * @return The represented DaishoCalendar object.
	 */
	public DaishoCalendar getDaishoCalendar() {
		return imp.getDaishoCalendar();
	}
}

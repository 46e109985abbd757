package com.miberex.daisho.email.ical;

import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.ical.obj.DaishoCalendar;
import com.miberex.daisho.email.ical.obj.DaishoCalendarAttendee;
import com.miberex.daisho.email.ical.obj.DaishoCalendarHelper;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalRole;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.IOException;
import java.io.Reader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.data.UnfoldingReader;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.property.Version;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Imports one iCalendar entry as a meeting action. The constructor parses the input and
 * populateAndSaveAction writes the action, its repeat exceptions and its participant relationships
 * to the database.
 */
public class ImportICalendar {

	/**
	 * The shell is captured when the object is built, so the workbench must have an active window
	 * at that moment.
	 */
	private Shell shell = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getShell();
	private DO_Action newAction;
	private DaishoCalendar dCal;
	private String from;
	private static final DH_Action_Handler actionHandler = DH_Action_Handler
			.getInstance();
	private static final Logger log = Logger.getLogger(ImportICalendar.class);

	/**
	 * Creates and holds a DaishoCalendar based of calendar object.
	 * 
	 * @param fileStream
	 *            Reader over the text of a calendar entry.
	 * @param from
	 *            String containing the from field
	 */
	public ImportICalendar(Reader fileStream, String from) {
		this.from = from;

		CalendarBuilder builder = new CalendarBuilder();

		Calendar iCal;
		try {
			// Unfolding joins continuation lines before parsing, so long property values reach the
			// builder whole.
			UnfoldingReader ufr = new UnfoldingReader(fileStream, true);

			iCal = builder.build(ufr);

			dCal = new DaishoCalendar(iCal);
			// The version result is not acted on; calendars of any version go on to be imported.
			if (!isValidVersion()) {
				// Not a version 2 calendar file; it is kept as it is
			}
		} catch (IOException e) {
			// On an IO or parse failure dCal stays null, and a later call to populateAndSaveAction
			// or getDaishoCalendar will see that null.
			log.error(e.getMessage(), e);
		} catch (ParserException e) {
			log.error(e.getMessage(), e);
			MessageDialog
					.openError(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getShell(), "Parse Error",
							"File can not be parsed, please check.");
			e.printStackTrace();
		}

	}

	/**
	 * Checks whether the action already exists in the database
	 * 
	 * @return boolean value indicating whether the action already exists in the
	 *         database yes returns true no returns false.
	 */
	private boolean checkAlreadyExists() {
		// An earlier import is matched only by the calendar UID. If the user agrees to replace it,
		// the old action is deleted before the new one is stored.
		DO_Action dbAction = actionHandler.getActionWithUID(dCal.getUID());
		if (dbAction != null) {
			if (!MessageDialog.openQuestion(shell, Messages
					.getString("ImportICalendar.0"), Messages
					.getString("ImportICalendar.1"))) {
				// Returning true stops the import, leaving the existing action untouched.
				return true;
			}
			try {
				actionHandler.delete(dbAction, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The steps run in three stages with a save after each. Attendee relations and repeat
	 * exceptions attach to the stored action, so start, end and UID must be set and saved first.
	 * Exceptions also read the start and end to work out replacement end times.
	 */
	private void populateAction(E_ICalInvitation invitationReply) {
		populateSummary();
		populateStamp();
		populateDescription();
		populateStartDate();
		populateEndDate();
		populateUid();
		populateLocation();
		populatePriority();
		saveAction();

		populateAttendees(invitationReply);
		populateRecurrence();
		saveAction();

		populateExceptions();
		populateAlarm();
		populateOrganizer();
		saveAction();
	}

	private void saveAction() {
		try {
			DH_Action_Handler.getInstance().store(newAction, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	private void populateStamp() {
		newAction.setStamp(dCal.getStampDate());
	}

	/**
	 * A null organizer, or an exception while reading it, falls back to the sender address given
	 * to the constructor.
	 */
	private void populateOrganizer() {
		try {
			newAction.setOrganizer(dCal.getOrganizer());
			if (dCal.getOrganizer() == null) {
				newAction.setOrganizer(from);
			}
		} catch (Exception e) {
			newAction.setOrganizer(from);
		}
	}

	private void populateAlarm() {
		if (dCal.hasAlarm()) {
			Integer minutesBefore = dCal.getMinutesBefore();
			newAction.setAlarm(minutesBefore,
					DO_Alarm_Type.E_ALARM_TYPE.NORMAL_ALARM, false);
		}
	}

	private void populateExceptions() {

		List<Pair<GregorianCalendar, GregorianCalendar>> listOfPairs = dCal
				.getExceptionsAndReplacements();

		// Each pair holds an original occurrence and its replacement. A null replacement means the
		// occurrence was cancelled.
		for (Pair<GregorianCalendar, GregorianCalendar> currentPair : listOfPairs) {

			GregorianCalendar original = currentPair.getE1();
			Date sqlDate = new Date(original.getTimeInMillis());
			GregorianCalendar replacement = currentPair.getE2();

			DO_Action daishoException;
			if (replacement == null) {
				// Deleted
				daishoException = newAction.newRepeatException(sqlDate);
				// A cancelled occurrence still needs start and end values, so it gets the current
				// time and is then marked deleted.
				daishoException.setStart(new GregorianCalendar());
				daishoException.setEnd(new GregorianCalendar());
				daishoException.getRepeat().markAsDeleted();
			} else {
				daishoException = newAction.newRepeatException(sqlDate);
				daishoException.setStart(replacement);

				// The replacement keeps the main entry's duration. For example, a 10:00–11:00
				// meeting moved to 14:00 ends at 14:00 plus one hour.
				daishoException.setEnd(DaishoCalendarHelper.getNewEndDate(
						newAction.getStart(), newAction.getEnd(), replacement));

			}
			saveException(daishoException);
		}
	}

	private void saveException(DO_Action daishoException) {
		try {
			DH_Action_Handler.getInstance().store(daishoException, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	private void populateRecurrence() {
		DA_RepeatEntry repeat = newAction.getRepeat();
		if (!dCal.isRepeat()) {
			return;
		}
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(new java.util.Date(dCal.getRepeatFromDate().getTimeInMillis()));
		// The maximum date marks an open-ended repeat. An UNTIL end date is stored with the by-date
		// type; a rule with a COUNT takes the occurrence-count type, so the count decides.
		if (dCal.getRepeatToDate().equals(DT_Utils.MAX_DATE_GREGORIAN)) {
			repeat.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_FOREVER);
			repeat.setRptToDT(new java.util.Date(dCal.getRepeatToDate()
					.getTimeInMillis()));
		} else {
			repeat.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_BY_DATE);
			repeat.setRptToDT(new java.util.Date(dCal.getRepeatToDate()
					.getTimeInMillis()));
			if (dCal.getNoOfOccurrences() > 0)
				repeat.setRptMainType(DA_RepeatEntry.E_RepeatLimitType.SET_TO_N_TIMES);
			repeat.setRptN_Times(dCal.getNoOfOccurrences());
		}
		repeat.setRptInterval(dCal.getInterval());

		if (dCal.getFrequency().equals("DAILY")) {
			repeat.setDailyPattern(DA_RepeatEntry.E_RepeatDailyPattern.EVERYDAY, dCal.getInterval());
		} else if (dCal.getFrequency().equals("WEEKLY")) {
			// A zero day mask means BYDAY was absent, so the weekday of the start date is used
			// instead.
			int allDays = dCal.getAllDays();
			if (allDays != 0) {
				repeat.setWeeklyPattern(allDays);
			} else {
				repeat.setWeeklyPattern(dCal.getStartDateDayOfWeek());
			}
		} else if (dCal.getFrequency().equals("MONTHLY")) {
			Integer pos = dCal.getSetPos();
			// When a set position is present, the monthly or yearly rule is read as an nth
			// weekday; otherwise it is read as a fixed day of the month.
			if (pos != null) {
				repeat.setMonthlyPattern_DayOfWeek(pos, dCal.getDay());
			} else {
				repeat.setMonthlyPattern_DayOfMonth(dCal.getMonthDay());
			}
		} else if (dCal.getFrequency().equals("YEARLY")) {
			Integer pos = dCal.getSetPos();
			if (pos != null) {
				repeat
						.setAnnualPatternDay(pos, dCal.getDay(), dCal
								.getMonth());
			} else {
				repeat.setAnnualPatternDate(dCal.getMonthDay(), dCal.getMonth());
			}
		}
	}

	/**
	 * Populates and saves the calendar entry
	 * 
	 * @param showMessage
	 *            Boolean indicating whether or not to display a message
	 * @param invitationReply
	 *            The reply that you are sending (if any)
	 */
	public void populateAndSaveAction(boolean showMessage,
			E_ICalInvitation invitationReply) {
		/**
		 * Create the new DO_Action object (factory)
		 */
		newAction = DO_Action_Type.getInstance().createNewObj();
		/**
		 * Set this to a meeting.
		 */
		newAction.setEntryType(E_Action_Entry_Type.MEETING, true);
		/**
		 * Check to see if the action has already been imported
		 */
		if (checkAlreadyExists()) {
			return;
		}
		try {
			populateAction(invitationReply);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			if (showMessage) {
				MessageDialog.openError(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), "Import Error",
						"The calendar entry could not be imported.");
			}
			return;
		}

		// Popup success message box if desired
		if (showMessage) {
			MessageDialog.openInformation(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					Messages.getString("ImportICalendar.2"), Messages
							.getString("ImportICalendar.3"));
		}
	}

	/**
	 * Go through the attendee list. Attendees can appear several times in the
	 * list with different calendar addresses and different roles.
	 * 
	 * Create Daisho contacts and establish relationships with the action and
	 * Daisho contact with all of this information
	 * 
	 * @param invitationReply
	 * 
	 */
	private void populateAttendees(E_ICalInvitation invitationReply) {

		// The attendees, roles, statuses and emails lists are read by the same index, so they must
		// have equal length and the same order.
		List<DO_Contact> attendees = dCal.getAttendees();

		List<Pair<DO_Relationship, DO_Contact>> pairs = new ArrayList<Pair<DO_Relationship, DO_Contact>>();
		List<DO_Contact> doneAttendees = new ArrayList<DO_Contact>();

		List<Integer> roles = dCal.getRoleList();
		List<Integer> statuses = dCal.getStatusList();
		List<String> emails = dCal.getEmailsList();

		for (int i = 0; i < attendees.size(); i++) {

			DO_Contact currentContact = attendees.get(i);
			// an address of the user's own accounts has no contact
			if (currentContact == null)
				continue;

			// All that we need to do here is add the email address if the
			// contact was already
			// in the system as an attendee. Else create a new relation and add.
			// The list doneAttendees keeps track of contacts that have been
			// added or
			// updated already as an attendee.
			if (doneAttendees.contains(currentContact)) {
				// Need to update the current relationship
				Pair<DO_Relationship, DO_Contact> pair2Update = EmailCalendarInterface.getMatchingPairFromPairsList(
						pairs, currentContact);
				DO_ActionContacts_Relationship rel = (DO_ActionContacts_Relationship) pair2Update
						.getE1();
				// A reply code is applied only to the relation of the contact who is the local
				// user. Any failure in that check is ignored.
				if (invitationReply != null) {
					try {
						if (DaishoCalendarAttendee
								.contactIsUser(currentContact)) {
							rel.setInvitation(invitationReply.getCode());
						}
					} catch (Exception e) {
					}
				}
				rel.addEmailAddress(emails.get(i));
				saveRelationShip(pair2Update);
			} else {
				// Create a daisho contact relationship with the current
				// information
				DO_ActionContacts_Relationship newRelation = createRelation(
						roles.get(i), statuses.get(i), emails.get(i));
				// Also create the Pair for the daprobject
				Pair<DO_Relationship, DO_Contact> pair = new Pair<DO_Relationship, DO_Contact>(
						newRelation, currentContact);

				// Set the reply if we have received a response
				if (invitationReply != null) {
					try {
						if (DaishoCalendarAttendee
								.contactIsUser(currentContact)) {
							DO_ActionContacts_Relationship acrela = (DO_ActionContacts_Relationship) pair
									.getE1();
							acrela.setInvitation(invitationReply.getCode());
						}
					} catch (Exception e) {
					}
				}

				saveRelationShip(pair);
				pairs.add(pair);
				doneAttendees.add(currentContact);
			}
		}
		/**
		 * Take the Organizer as if (s)he were a participant and add him or her
		 * to the relationship
		 */
		String organizer = null;
		try {
			organizer = dCal.getOrganizer();
			if (organizer == null) {
				organizer = from;
			}
		} catch (Exception e) {
			organizer = from;
		}
		/** Organizer Found? */
		boolean foundInAttendees = false;

		// Go through the done attendees == loop through as before
		for (DO_Contact attendee : doneAttendees) {
			List<DO_Email> emailsAdds = attendee.getAssociatedEmailAddresses();
			for (DO_Email currentEmail : emailsAdds) {
				if (currentEmail.getEmailAddress().equalsIgnoreCase(organizer)) {
					foundInAttendees = true;
					break;
				}
			}
		}
		if (!foundInAttendees) {
			// Create contact with the role of required participant and the
			// status as ACCEPTED
			// Make sure that the current person is in the database

			if (DaishoCalendarAttendee.contactExists(organizer)) {
				DO_ActionContacts_Relationship newRelation = createRelation(
						E_ICalRole.REQ_PARTICIPANT.getCode(),
						E_ICalInvitation.ACCEPTED.getCode(), organizer);
				DO_Contact currentContact = DaishoCalendarAttendee
						.searchContacts(organizer, organizer);
				Pair<DO_Relationship, DO_Contact> pair = new Pair<DO_Relationship, DO_Contact>(
						newRelation, currentContact);
				saveRelationShip(pair);
				pairs.add(pair);
				doneAttendees.add(currentContact);
			} else {
				try {
					DO_Contact currentContact;
					// Try to add this person into the database
					DaishoCalendarAttendee.createAndSaveContact(organizer,
							organizer);
					// The newly created contact is read back from the contact selection. If the
					// first selected element is not a contact, no organizer relation is made.
					StructuredSelection selection = (StructuredSelection) SelectionService
							.getInstance().getSelection(Id.CONTACT);
					Object obj = selection.getFirstElement();
					if (obj instanceof DO_Contact) {
						currentContact = (DO_Contact) obj;
						DO_ActionContacts_Relationship newRelation = createRelation(
								E_ICalRole.REQ_PARTICIPANT.getCode(),
								E_ICalInvitation.ACCEPTED.getCode(), organizer);
						Pair<DO_Relationship, DO_Contact> pair = new Pair<DO_Relationship, DO_Contact>(
								newRelation, currentContact);
						saveRelationShip(pair);
						pairs.add(pair);
						doneAttendees.add(currentContact);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Creates a Daisho participant relationship, based on the role and status
	 * of the current email address.
	 * 
	 * @param role
	 *            - Current role(indicated by iCal)
	 * @param status
	 *            - Current status(indicated by iCal)
	 * @param email
	 *            - Current Email address associated currentContact
	 * @return DO_ActionContacts_Rela Newly created relationship that will be
	 *         associated with the pair.
	 */
	private DO_ActionContacts_Relationship createRelation(int role, int status,
			String email) {
		DO_ActionContacts_Relationship newRelation = DO_ActionContacts_RelationshipType
				.getInstance().createNewObj();

		Integer currentRole = role;
		Integer currentStatus = status;

		newRelation.addEmailAddress(email);
		newRelation.setRole(currentRole);
		newRelation.setInvitation(currentStatus);
		return newRelation;
	}

	/**
	 * Stores the relation on the daisho data object
	 * 
	 * @param pair
	 *            Relationship contact pair.
	 */
	@SuppressWarnings("unchecked")
	private void saveRelationShip(
			Pair<DO_Relationship, DO_Contact> pair) {
		DA_NMRelatedList attr = (DA_NMRelatedList) newAction
				.getAttr(DO_Action_Type.E_DaishoActionAttr.CONTACTS.def
						.getAttrID());

		try {
			// Failures while storing a relation are swallowed, so that participant is silently
			// left out.
			attr.storeRelation((DO_DaishoObject) pair.getE2(), pair.getE1(), true);
			newAction.addParticipantForStoring(pair);
		} catch (Exception e) {
		}
	}

	private void populatePriority() {
		newAction.setPriority(dCal.getPriority());
	}

	private void populateLocation() {
		newAction.setLocation(dCal.getLocation());
	}

	private void populateUid() {
		newAction.setCalendarUID(dCal.getUID());
	}

	private void populateEndDate() {
		newAction.setEnd(dCal.getEndDate());
	}

	private void populateStartDate() {
		newAction.setStart(dCal.getStartDate());
	}

	private void populateDescription() {
		newAction.setNote(dCal.getDescription());
	}

	private void populateSummary() {
		newAction.setDesc(dCal.getSummary());
	}

	private boolean isValidVersion() {
		return dCal.getVersion().equals(Version.VERSION_2_0.getValue());
	}

	public DaishoCalendar getDaishoCalendar() {
		return dCal;
	}
}

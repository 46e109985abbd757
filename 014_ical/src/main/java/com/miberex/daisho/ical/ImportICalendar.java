package com.miberex.daisho.ical;

import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_Alarm_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.ical.obj.DaishoCalendar;
import com.miberex.daisho.ical.obj.DaishoCalendarAttendee;
import com.miberex.daisho.ical.obj.DaishoCalendarHelper;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.io.Reader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.property.Version;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Imports one iCalendar stream as a new meeting Action; all of the work runs in the constructor,
 * and any early return leaves nothing saved.
 */
public class ImportICalendar {

	private Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	private DO_Action newAction;
	private DaishoCalendar dCal;
	private E_ICalInvitation invitationReply;
	private String from;
	
	public ImportICalendar(Reader fileStream, E_ICalInvitation invitationReply, String from){
		
		this.invitationReply = invitationReply;
		this.from = from;
		
		CalendarBuilder builder = new CalendarBuilder();
		Calendar iCal = null;
		// A parse failure ends the import here with no dialog, so the user sees no message for an
		// unreadable file.
		try {
			iCal = builder.build(fileStream);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		//From now on, we will work with a DaishoCalendar
		dCal = new DaishoCalendar(iCal);
		
		//Only version 2 is handled
		if (!isValidVersion())
			return;
		
		//Create container Action
		newAction = (DO_Action) DO_Action_Type.getInstance().createNewObj();
		// The entry type is set before the duplicate check so that, if the import goes ahead, the
		// stored Action is always a meeting.
		newAction.setEntryType(E_Action_Entry_Type.MEETING);
		
		//Check if an action with the same ical_uid exists
		if (checkAlreadyExists())
			return;
		
		//Populate and save new Action
		try {	
	    	// Storing first gives the Action a primary key; if populating throws, the partly filled
	    	// Action is deleted again and the import ends here.
	    	saveAction();
			populateAction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				DH_Action_Handler.getInstance().delete(newAction, null);
			} catch (DaishoDB_Exception e1) {
				e1.printStackTrace();
			}
			return;
		}
		saveAction();
        MessageDialog.openInformation(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.getString("ImportICalendar.2"),
                Messages.getString("ImportICalendar.3"));
	}

	/**
	 * Checks whether an action with the same ical_uid already exists. If yes, allows user to get rid of it prior to importing the new one
	 * @return TRUE is the calling method must stop; FALSE otherwise
	 */
	private boolean checkAlreadyExists() {
		//Check if an action with the same ical_uid exists
		DO_Action dbAction = dCal.getEvent();
		// Only a match on the event lookup triggers the question; declining it stops the whole
		// import, and accepting it deletes the old Action first.
		if (dbAction != null){
			//Update or delete
			if (!MessageDialog.openQuestion(shell,
											Messages.getString("ImportICalendar.0"),
											Messages.getString("ImportICalendar.1")))
				return true;
			
			// If the delete fails, the error is only printed and the import still goes ahead, so
			// two Actions may then share the UID.
			try {
				DH_Action_Handler.getInstance().delete(dbAction, null);
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		}		
		return false;
	}

	/**
	 * The order matters: attendees and alarms attach to the Action's primary key, so a store must
	 * come before them, and exceptions need the start and end set earlier.
	 */
	private void populateAction() {
		populateSummary();
		populateStamp();
		populateDescription();
		populateStartDate();
		populateEndDate();
		populateUid();
		populateLocation();
		populatePriority();
		//The Action must have been saved, so the DB will give it an ID, then the next methods can add Relationships based on this ID
        saveAction();
        poulateAttendees();
		populateRecurrence();
        saveAction();
		populateExceptions();
		populateAlarm();
		populateOrganizer();
        saveAction(); 
	}

	private void populateStamp() {
		newAction.setStamp(dCal.getStampDate());
	}

	private void populateOrganizer() {
		try {
			newAction.setOrganizer(dCal.getOrganizer());
			// An empty organizer falls back to the sender address, the same as when the lookup
			// throws.
			if (dCal.getOrganizer() == null)
				newAction.setOrganizer(from);
		} catch (Exception e) {
			//In some iCal, no organizer
			newAction.setOrganizer(from);
		}
		
	}

	private void populateAlarm() {
		if (!dCal.hasAlarm())
			return;
		DO_Alarm alarm = (DO_Alarm) DO_Alarm_Type.getInstance().createNewObj();
		alarm.setTime(dCal.getAlarmTime());
		try {
			// If the minutes cannot be read, the alarm defaults to 15 minutes before.
			alarm.setMinutesBefore(dCal.getMinutesBefore());
		} catch (Exception e) {
			alarm.setMinutesBefore(15);
		}
		saveAlarm(alarm);
	}

	private void populateExceptions() {
		List<Pair<GregorianCalendar, GregorianCalendar>> listOfPairs = dCal.getExceptionsAndReplacements();
		for (Pair<GregorianCalendar, GregorianCalendar> currentPair : listOfPairs) {
			//The first one is the date of the exception (ex. 15 April)
			GregorianCalendar original = currentPair.getE1();			
			java.sql.Date sqlDate = new java.sql.Date(original.getTimeInMillis());
			DO_Action daishoException;
			GregorianCalendar replacement = currentPair.getE2();
			// A null replacement marks a cancelled occurrence; the two new calendars are
			// placeholders, since the occurrence is flagged as deleted.
			if (replacement == null){
				//No replacement means the occurrence is simply deleted
				daishoException = (DO_Action) newAction.newRepeatException(sqlDate, new GregorianCalendar(), new GregorianCalendar());
				daishoException.getRepeat().markAsDeleted();
			}
			else
				daishoException = (DO_Action) newAction.newRepeatException(sqlDate, replacement, DaishoCalendarHelper.getNewEndDate(newAction.getStart(), newAction.getEnd(), replacement));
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
		DA_RepeatEntry repeat = (DA_RepeatEntry)newAction.getRepeat();
		if (!dCal.isRepeat())
			return;
		
		repeat.markAsRepeat(true);
		repeat.setRptFromDT(new java.util.Date(dCal.getRepeatFromDate().getTimeInMillis()));

		//Set "set_to" to either "forever" or "n times" or "end date"
		if (dCal.getRepeatToDate().equals(DT_Utils.MAX_DATE_GREGORIAN)){
			//Summat has no end
			repeat.setRptMainType(DA_RepeatEntry.E_RepeatType.SET_TO_FOREVER.getID());
			//we also set the "rptToDT" to the date in the Ical file
			repeat.setRptToDT(new java.util.Date(dCal.getRepeatToDate().getTimeInMillis()));
		}else{
			//Summat has an end date
			repeat.setRptMainType(DA_RepeatEntry.E_RepeatType.SET_TO_BY_DATE.getID());
			// The by-date type is overwritten just below, so a bounded rule is always stored as "n
			// times" while it also keeps the end date.
			repeat.setRptToDT(new java.util.Date(dCal.getRepeatToDate().getTimeInMillis()));

			//the main type ends up as "n times", with the number of occurrences
			repeat.setRptMainType(DA_RepeatEntry.E_RepeatType.SET_TO_N_TIMES.getID());
			repeat.setRptN_Times(dCal.getNoOfOccurrences());
		}

		//Set the interval
		repeat.setRptInterval(dCal.getInterval());
		
		if (dCal.getFrequency().equals("DAILY")){

			//We set it to repeat "every day"
			repeat.setDailyPattern(DA_RepeatEntry.E_RepeatDailyPattern.EVERYDAY, dCal.getInterval());
			
		}else if (dCal.getFrequency().equals("WEEKLY")){
			//Use the listed week days, or the start date's day of week if none are given
			int allDays = dCal.getAllDays();
			// Zero means no weekday list was given.
			if (allDays != 0)
				repeat.setWeeklyPattern(allDays);
			else
				repeat.setWeeklyPattern(dCal.getStartDateDayOfWeek());
			
		}else if (dCal.getFrequency().equals("MONTHLY")){
			Integer pos = dCal.getSetPos();
			// A set position means a rule such as "2nd Tuesday"; without one, the day-of-month
			// form is used.
			if (pos != null)
				repeat.setMonthlyPattern_DayOfWeek(pos, dCal.getDay());
			else
				//every month
				repeat.setMonthlyPattern_DayOfMonth(dCal.getMonthDay());
			
		}else if (dCal.getFrequency().equals("YEARLY")){
			Integer pos = dCal.getSetPos();
			if (pos != null)
				repeat.setAnnualPatternDay(pos, dCal.getDay(), dCal.getMonth());
			else
				repeat.setAnnualPatternDate(dCal.getMonthDay(), dCal.getMonth());
		}
	}

	/**
	 * Store errors are only printed, so the callers go on even after a save fails.
	 */
	private void saveAction() {
		try {
			DH_Action_Handler.getInstance().store(newAction, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	private void poulateAttendees() {
		/* Method:
		 * 1. over the attendees, create for each its relationship and add it to the pairs list
		 * 2. at the end, if needed (if org is not an attendee), add the organiser too
		 * */

		List<DO_Contact> attendees = dCal.getAttendees();
		// Holds one (relationship, contact) pair per distinct contact, so that a repeated attendee
		// updates its first pair instead of adding another.
		List<Pair<DO_Relationship, DO_Contact>> pairs = new ArrayList<Pair<DO_Relationship,DO_Contact>>(); 
		List<DO_Contact> doneAttendees = new ArrayList<DO_Contact>(); 
		//the Lists below are on the same positional order 
		List<Integer> roles = dCal.getRoleList();
		List<Integer> statuses = dCal.getStatusList();
		List<String> emails = dCal.getEmailsList();
		
		//Loop on all the attendees and do the relationship one at a time
		for (int i = 0; i < attendees.size(); i++) {
			DO_Contact currentContact = attendees.get(i);
			if (doneAttendees.contains(currentContact)){
				//The contact is listed more than once, so we update the existing relationship
				Pair<DO_Relationship, DO_Contact> pair2Update = EmailCalendarInterface.getMatchingPairFromPairsList(pairs, currentContact);
				DO_ActionContacts_Relationship rel = (DO_ActionContacts_Relationship)pair2Update.getE1();
				// Only the entry for the current user takes the reply code; for everyone else, the
				// role and status from the file stand.
				if (invitationReply != null){
					try {
						if (DaishoCalendarAttendee.contactIsUser(currentContact))
							//The user is answering to the invitation (the changes are applied to the user's contact and his local Action in Daisho)
							rel.setInvitation(invitationReply.getCode());
					} catch (Exception e) {}
				}
				// On a repeat, the email from the later entry replaces the earlier one.
				rel.setAllEmails(emails.get(i));
				//Update the relationship (with the new invitation reply)
				saveRelationShip(pair2Update);
				continue;
			}
				
			//New contact on the list of participants
			DO_ActionContacts_Relationship newRelation = createRelation(roles.get(i), statuses.get(i), emails.get(i));
			Pair<DO_Relationship, DO_Contact> pair =  new Pair<DO_Relationship, DO_Contact>(newRelation, currentContact);
			if (invitationReply != null){
				//User has been invited
				try {
					if (DaishoCalendarAttendee.contactIsUser(currentContact)){
						//The user is answering to the invitation (the changes are applied to the user's contact and his local Action in Daisho)
						DO_ActionContacts_Relationship acrela = (DO_ActionContacts_Relationship) pair.getE1();
						acrela.setInvitation(invitationReply.getCode());
					}
				} catch (Exception e) {}
			}
			
			//saves relationship
			saveRelationShip(pair);
			pairs.add(pair);
			doneAttendees.add(currentContact);
		}
		
		//add the organiser if it is not an attendee
		String organizer = null;
		try {
			organizer = dCal.getOrganizer();
			if (organizer == null)
				organizer = from;
		} catch (Exception e) {
			organizer = from;
		}		

		boolean foundInAttendees = false;
		// This stops looking at a contact's other addresses on the first match; a match found on
		// any contact means the organizer is not added.
		outerloop:
		for (DO_Contact attendee : doneAttendees) {
			List<DO_Email> emailsAdds = attendee.getAssociatedEmailAddresses();
			for (DO_Email currentEmail : emailsAdds) {
				// A null organizer, or a null stored address, would throw here.
				if (currentEmail.getEmailAddress().equalsIgnoreCase(organizer)){
					foundInAttendees = true;
					continue outerloop;
				}
			}
		}
			
		if (!foundInAttendees){
			//Find the contact
			if (DaishoCalendarAttendee.contactExists(organizer)){
				//Contact exists in the DB, create relationship and store it
				DO_ActionContacts_Relationship newRelation = createRelation(E_ICalRole.REQ_PARTICIPANT.getCode(), E_ICalInvitation.ACCEPTED.getCode(), organizer);
				//The email address and name are equally in the name variable
				DO_Contact currentContact = DaishoCalendarAttendee.searchContacts(organizer, organizer);
				Pair<DO_Relationship, DO_Contact> pair =  new Pair<DO_Relationship, DO_Contact>(newRelation, currentContact);
				saveRelationShip(pair);
				pairs.add(pair);
				doneAttendees.add(currentContact);
				
			}else{
				//Store the email without name, then the link
				try {
					DO_Contact currentContact = DaishoCalendarAttendee.createAndSaveContact(organizer, organizer);
					DO_ActionContacts_Relationship newRelation = createRelation(E_ICalRole.REQ_PARTICIPANT.getCode(), E_ICalInvitation.ACCEPTED.getCode(), organizer);
					Pair<DO_Relationship, DO_Contact> pair =  new Pair<DO_Relationship, DO_Contact>(newRelation, currentContact);
					saveRelationShip(pair);
					pairs.add(pair);
					doneAttendees.add(currentContact);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The int arguments are boxed, so the null checks never fail and both fields are always set.
	 */
	private DO_ActionContacts_Relationship createRelation(int role, int status, String email) {
		DO_ActionContacts_Relationship newRelation = (DO_ActionContacts_Relationship)DO_ActionContacts_RelationshipType.getInstance().createNewObj();
		
		Integer currentRole = role;
		Integer currentStatus = status;
		
		//All emails
		newRelation.setAllEmails(email);
		if ( currentRole != null)
			newRelation.setRole(currentRole);
		if (currentStatus != null)
			newRelation.setInvitation(currentStatus);
		
		return newRelation;
	}

	private void saveRelationShip(Pair<DO_Relationship, DO_Contact> pair) {
		DA_NMRelatedList attr = (DA_NMRelatedList)newAction.getAttr(DO_Action_Type.E_DaishoActionAttr.CONTACTS.def.getAttrID());
		try{
			// Any failure is silently ignored, and the participant is then not queued for storing.
			attr.storeRelation((DO_DaishoObject) pair.getE2(), pair.getE1());
			newAction.addParticipantForStoring(pair);
		} catch(Exception e){};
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

	private boolean isValidVersion(){
		return dCal.getVersion().equals(Version.VERSION_2_0.getValue());
	}
	
    private void saveAlarm(DO_Alarm alarm){
    	try {
    		//Set the object ID
			alarm.setObject(newAction.getPrimaryKey());
			DH_Alarm_Handler.getInstance().store(alarm, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
    }

}

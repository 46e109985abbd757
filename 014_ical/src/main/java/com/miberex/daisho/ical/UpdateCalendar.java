/*
 * Applies an iCalendar reply to an existing action. The constructor reads the reply's optional
 * VTIMEZONE and its DTSTAMP, then updates the invitation status on each participant relationship
 * whose email matches the replying attendee. A relationship is stored only when its own time stamp
 * is older than the reply's. Otherwise an information box is shown and that relationship is
 * skipped. The result is kept in okUpdate and read through isOkUpdate. Any exception during
 * parsing or updating leaves it false.
 */
package com.miberex.daisho.ical;

import com.miberex.daisho.core.business.obj.DH_ActionContact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.ical.obj.DaishoCalendarHelper;

import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.internet.InternetAddress;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.property.Attendee;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class UpdateCalendar {
	private DO_Action action;
	private Calendar calendar;
	private GregorianCalendar stamp;
	private TimeZone currentTZ;
	private boolean okUpdate;

	/**
	 * An existing Daisho Action is updated by the answer contained in the reply
	 * @param action
	 * @param calendar
	 */
	public UpdateCalendar(DO_Action action, Calendar calendar) {
		this.action = action;
		this.calendar = calendar;
		
        try {
            //TimeZone
        	Component tzone = calendar.getComponent("VTIMEZONE");
        	// The time zone must be known before DTSTAMP is parsed, so that it can be applied to
        	// the stamp.
        	if (tzone != null)
                adjustTimeZone(tzone);
       			
    		//get the time stamp
    		String tStamp = calendar.getComponent("VEVENT").getProperty("DTSTAMP").getValue();
    		DateTime dtime = new DateTime(tStamp);
    		
    		if (currentTZ != null)
    			dtime.setTimeZone(currentTZ);
    		
    		stamp = new GregorianCalendar();
    		stamp.setTimeInMillis(dtime.getTime());
    		// updateCalendar compares against stamp, so it can only run after stamp is set here.
    		okUpdate = updateCalendar();
        } catch ( Exception e ) { 
            e.printStackTrace(); 
            okUpdate = false;
        }
	}

    private void adjustTimeZone(Component comp) {
        if (comp != null) {
           VTimeZone timeZone = (VTimeZone) comp;
           currentTZ = new TimeZone(timeZone);
        }
     }

	public boolean isOkUpdate() {
		return okUpdate;
	}

	/**
	 * This relies on stamp from the constructor. Only the first ATTENDEE property of the VEVENT is
	 * read. A reply without ATTENDEE or PARTSTAT throws and the method returns false.
	 */
	public boolean updateCalendar() {
    	Attendee attendee;
    	String status;
    	InternetAddress address = null;
    	
    	try{
    		//get the attendee record
    		attendee = (Attendee) calendar.getComponent("VEVENT").getProperty("ATTENDEE");
    		status = attendee.getParameter("PARTSTAT").getValue();
    		// InternetAddress throws on a malformed address, which ends the update with false.
    		address = new InternetAddress(DaishoCalendarHelper.iCal2DaishoEmailAddressAdapter(attendee.getValue()));
    	
    	//loop through the Action participants and find the matching Attendee
		List<Pair<DO_Relationship, DO_Contact>> allPairs = action.getParticipantsWithSettings();
		for (Pair<DO_Relationship, DO_Contact> currentPair : allPairs){
			DO_Contact currentContact = currentPair.getE2();
			List<DO_Email> emails = currentContact.getAssociatedEmailAddresses();
			for (DO_Email contactEmail : emails){
				if (contactEmail.getEmailAddress() == null)
					continue;
				// The match is exact, case-sensitive string equality, so an address that differs
				// only in letter case is not updated.
				if (!address.getAddress().equals(contactEmail.getEmailAddress()))
					continue;
				DO_ActionContacts_Relationship targetRelation = (DO_ActionContacts_Relationship)currentPair.getE1();
				// A stale reply shows the box once for every matching email of the contact, and
				// nothing is stored for it.
				if (outOfDate(targetRelation)){
		            MessageDialog.openInformation(
		                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		                    Messages.getString("UpdateCalendar.0"),
		                    Messages.getString("UpdateCalendar.1"));
					continue;
				}
				//It is not out of date, so we enter and store it
				if (status.equals(PartStat.ACCEPTED.getValue()))
					targetRelation.setInvitation(E_ICalInvitation.ACCEPTED.getCode());
				else if (status.equals(PartStat.DECLINED.getValue()))
					targetRelation.setInvitation(E_ICalInvitation.DECLINED.getCode());
				else if (status.equals(PartStat.TENTATIVE.getValue()))
					targetRelation.setInvitation(E_ICalInvitation.TENTATIVE.getCode());
				
				targetRelation.setTimeStamp(stamp);
				
				//Store the object
				DH_ActionContact_RelationshipHandler.getInstance().store(targetRelation, null);
			}
		}
    	}catch (Exception e){
    		e.printStackTrace();
    		return false;
    	}
    	return true;
	}

	/**
	 * True when the stored stamp is the same as or later than the reply's. For example, a
	 * relationship stamped 10:00 skips a reply stamped 10:00 but accepts one stamped 10:05. If
	 * reading the stored stamp throws, for example when none is set, the reply is applied.
	 */
	private boolean outOfDate(DO_ActionContacts_Relationship targetRelation) {
		try {
			if (targetRelation.getTimeStamp().getTimeInMillis() >= stamp.getTimeInMillis())
				//Existing data is not older than the update data-->we don't update
				return true;
		} catch (Exception e) {
			//No timestamp set
			return false;
		}
		return false;
	}

}

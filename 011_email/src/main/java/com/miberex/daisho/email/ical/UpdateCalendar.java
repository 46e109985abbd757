/*
 * Applies an iCalendar reply to an existing action. The constructor reads the optional VTIMEZONE
 * and the first VEVENT's DTSTAMP into stamp, then calls updateCalendar, which finds participants
 * whose email equals the reply's first ATTENDEE and sets that relationship's invitation from its
 * PARTSTAT, unless the stored timestamp is not older than the reply. The outcome is kept in
 * okUpdate and read through isOkUpdate.
 */
package com.miberex.daisho.email.ical;

import com.miberex.daisho.core.business.obj.DH_ActionContact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.email.ical.obj.DaishoCalendarHelper;
import com.miberex.daisho.ical.E_ICalInvitation;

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
	/**
	 * The reply's DTSTAMP as a calendar. outOfDate compares against it, and each updated
	 * relationship is stamped with it.
	 */
	private GregorianCalendar stamp;
	/**
	 * Stays null when the reply has no VTIMEZONE, so the DTSTAMP is then read without a zone.
	 */
	private TimeZone currentTZ;
	/**
	 * False if any step in the constructor throws or updateCalendar reports failure.
	 */
	private boolean okUpdate;

	/**
	 * Updates the participant statuses of the action from an iCal reply.
	 * @param action 
	 *            The action to update
	 * @param calendar 
	 *            The received calendar reply
	 */
	public UpdateCalendar(DO_Action action, Calendar calendar) {
		this.action = action;
		this.calendar = calendar;
		
		try {
			Component tzone = calendar.getComponent("VTIMEZONE");
			if (tzone != null) {
				adjustTimeZone(tzone);
			}

			String tStamp = calendar.getComponent("VEVENT").getProperty(
					"DTSTAMP").getValue();
			DateTime dtime = new DateTime(tStamp);

			// The zone is applied after parsing, so the same DTSTAMP text gives a different
			// instant when a VTIMEZONE is present.
			if (currentTZ != null) {
				dtime.setTimeZone(currentTZ);
			}

			stamp = new GregorianCalendar();
			stamp.setTimeInMillis(dtime.getTime());

			// Runs only after stamp is set, because both the staleness check and the stamp written
			// to the relationship depend on it.
			okUpdate = updateCalendar();
		} catch (Exception e) {
			e.printStackTrace();
			okUpdate = false;
		}
	}

	/**
	 * Creates the current time zone from the time zone component.
	 * 
	 * @param comp
	 *            The time zone component.
	 */
	private void adjustTimeZone(Component comp) {
		if (comp != null) {
			VTimeZone timeZone = (VTimeZone) comp;
			currentTZ = new TimeZone(timeZone);
		}
	}

	/**
	 * @return Returns the okUpdate.
	 */
	public boolean isOkUpdate() {
		return okUpdate;
	}

	/**
	 * Updates the invitation status of the replying attendee and saves it
	 */
	public boolean updateCalendar() {

		try {
			Attendee attendee = (Attendee) calendar.getComponent("VEVENT")
					.getProperty("ATTENDEE");
			String status = attendee.getParameter("PARTSTAT").getValue();

			InternetAddress address = null;

			// A missing PARTSTAT, an absent ATTENDEE or an address that fails to parse throws, and
			// the catch below returns false.
			address = (new InternetAddress(
					DaishoCalendarHelper
							.iCal2DaishoEmailAddressAdapter(attendee.getValue())));

			List<Pair<DO_Relationship, DO_Contact>> allPairs = action
					.getParticipantsWithSettings();

			for (Pair<DO_Relationship, DO_Contact> currentPair : allPairs) {
				DO_Contact currentContact = currentPair.getE2();
				List<DO_Email> emails = currentContact
						.getAssociatedEmailAddresses();
				for (DO_Email contactEmail : emails) {
					// The match is exact and case-sensitive, so the same address with different
					// letter case is not updated.
					if (contactEmail.getEmailAddress() != null
							&& address.getAddress().equals(
									contactEmail.getEmailAddress())) {
						DO_ActionContacts_Relationship targetRelation = (DO_ActionContacts_Relationship) currentPair
								.getE1();

						// A stale reply opens a dialog for each matching email; continue only
						// moves on to the contact's next email.
						if (outOfDate(targetRelation)) {
							MessageDialog
									.openInformation(
											PlatformUI.getWorkbench()
													.getActiveWorkbenchWindow()
													.getShell(),
											Messages.getString("UpdateCalendar.0"),
											Messages.getString("UpdateCalendar.1"));
							continue;
						} else {
							// Other PARTSTAT values, such as NEEDS-ACTION, leave the invitation
							// unchanged, but the relationship is still stamped and stored.
							if (status.equals(PartStat.ACCEPTED.getValue())) {
								targetRelation
										.setInvitation(E_ICalInvitation.ACCEPTED
												.getCode());
							} else if (status.equals(PartStat.DECLINED
									.getValue())) {
								targetRelation
										.setInvitation(E_ICalInvitation.DECLINED
												.getCode());
							} else if (status.equals(PartStat.TENTATIVE
									.getValue())) {
								targetRelation
										.setInvitation(E_ICalInvitation.TENTATIVE
												.getCode());
							}
							targetRelation.setTimeStamp(stamp);
							DH_ActionContact_RelationshipHandler.getInstance()
									.store(targetRelation, null);
						}
					}
				}
				// The action is stored once per participant pair, even when none of that contact's
				// emails matched.
				DH_Action_Handler.getInstance().store(
						action, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Checks if the current relationship is out of date.
	 * 
	 * @param targetRelation The relationship to check the date for
	 * @return <code>true</code> if the current relation is out of date,
	 *         <code>false</code> otherwise.
	 */
	private boolean outOfDate(DO_ActionContacts_Relationship targetRelation) {
		try {
			// Example: stored 10:00 and reply stamped 11:00 gives false, so the reply is applied.
			// An equal or later stored time gives true. A missing stored timestamp throws, gives
			// false and applies the reply.
			if (targetRelation.getTimeStamp().getTimeInMillis() < stamp
					.getTimeInMillis()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
}

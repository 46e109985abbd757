package com.miberex.daisho.mail.obj;

import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of a <code>Daisho_OutlookContact</code> and the list of DaishoContacts (<code>DO_Contact</code>). Serves as a container for DH methods
 */
public class Contact_ConflictingContacts {
	private Daisho_OutlookContact outlookContact;
	/**
	 * May be null, empty or hold several contacts, so callers must check for null before using it.
	 */
	private List<DO_Contact> matchingContactsList;
	/**
	 * Creates a new holder
	 * @param outlookContact
	 * @param matchingContactsList list of DaishoContacts that match the outlookContact; something between null, 0 and >0
	 */
	public Contact_ConflictingContacts(Daisho_OutlookContact outlookContact, List<DO_Contact> matchingContactsList) {
		this.outlookContact = outlookContact;
		this.matchingContactsList = matchingContactsList;
	}	
	/**
	 * Creates a new instance of Contact_ConflictingContacts. Use this constructor if you only have one matching <code>DO_Contact</code>
	 * @param outlookContact
	 * @param matchingContact
	 */
	public Contact_ConflictingContacts(Daisho_OutlookContact outlookContact, DO_Contact matchingContact) {
		this.outlookContact = outlookContact;
		// Starts with capacity zero and grows on add. It always ends up holding exactly this one
		// contact, even when that contact is null.
		matchingContactsList = new ArrayList<DO_Contact>(0);
		matchingContactsList.add(matchingContact);
	}
	
	public Daisho_OutlookContact getOutlookContact() {return outlookContact;}
	/**
	 * Returns the stored list itself, so any change a caller makes also changes this holder.
	 */
	public List<DO_Contact> getMatchingContactsList() {return matchingContactsList;}
	
	
}

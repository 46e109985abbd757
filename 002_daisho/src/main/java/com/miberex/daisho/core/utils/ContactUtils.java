/*
 * Builds a contact's display name from the name order preference, a space-separated list of the
 * codes TB, FN, MN, LN and TA. Each code adds its name part and a space when that part is not
 * null. Unknown codes are ignored, and the result is trimmed. For example, the order "FN LN" with
 * first name A and last name B gives "A B".
 */
package com.miberex.daisho.core.utils;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;

public class ContactUtils {
	
	public static String getFullName(DO_Contact contact) {
		return getFullName(contact.getTitleBeforeName(), contact.getFirstName(), contact.getMiddleName(), contact.getLastName(), contact.getTitleAfterName());
	}
	
	public static String getFullName(String titleBefore, String firstName, String middleName, String lastName, String titleAfter) { 
		String format = ContactsPreferenceStore.getInstance().getContactNameOrder();
		
		// Splits on single whitespace characters, so a double space gives an empty token, which
		// matches no code.
		String[] parts = format.split("\\s");
		
		String fullName = "";
		
		for (String part : parts) {
			if (part.equals("TB")) {
				if (titleBefore != null) 
					fullName += titleBefore + " ";
			}
			else if (part.equals("FN")) {
				// An empty string is not null, so it still adds a space; an empty middle name
				// gives two spaces between first and last name.
				if (firstName != null)
					fullName += firstName + " ";
			}
			else if (part.equals("MN")) {
				if (middleName != null)
					fullName += middleName + " ";
			}
			else if (part.equals("LN")) {
				if (lastName != null)
					fullName += lastName + " ";
			}
			else if (part.equals("TA")) {
				if (titleAfter != null)
					fullName += titleAfter + " ";
			}
		}
		
		return fullName.trim();
	}

}

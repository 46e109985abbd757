/*
 * Builds short, human-readable text from a vCard for display. getShortVCardDescription joins, with
 * ", ", the full name, the company, the telephone value and the email address. The full name is
 * itself a space-joined list of name parts read through NameAdapter. Both joins go through
 * combine, which drops null and empty parts, so absent fields leave no stray separators.
 */
package com.miberex.daisho.vcard.funambol;

import com.miberex.daisho.vcard.adapter.EmailAdapter;
import com.miberex.daisho.vcard.adapter.NameAdapter;
import com.miberex.daisho.vcard.adapter.OrgAdapter;

import java.util.LinkedList;
import java.util.List;

import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Telephone;

public class VCardToString {

	/**
	 * Example: name "Ann Lee", no ORG, tel "555", no email gives "Ann Lee, 555", because the empty
	 * company and email strings are skipped by combine.
	 */
	public static String getShortVCardDescription(VCard vcard){
		List<String> list = new LinkedList<String>();
		list.add(getFullName(vcard));
		list.add(getCompany(vcard));
		list.add(getTelephone(vcard));
		list.add(getEmail(vcard));
		
		return(combine(list, ", "));
	}

	/**
	 * Joins the title before the name, then first, middle and last name, then the title after the
	 * name. For example, "Dr", "Ann", null, "Lee", "" gives "Dr Ann Lee".
	 */
	public static String getFullName(VCard vcard) {
		N n = (N)vcard.getProperty(Property.Id.N);
		NameAdapter adapter = new NameAdapter(n);
		List<String> list = new LinkedList<String>();	
		list.add(adapter.getTitleBeforeName());
		list.add(adapter.getFirstName());
		list.add(adapter.getMiddleName());
		list.add(adapter.getLastName());
		list.add(adapter.getTitleAfterName());
		return(combine(list));
	}

	/**
	 * Reads only the first ORG property that getProperty returns; a card without ORG gives "" so
	 * it drops out of the combined description.
	 */
	public static String getCompany(VCard vcard) {
		Org org = (Org)vcard.getProperty(Property.Id.ORG);
		if(org != null){
			OrgAdapter adapter = new OrgAdapter(org);
			return(adapter.getCompany());
		}
		return("");
	}
	
	public static String getEmail(VCard vcard) {
		Email email = (Email) vcard.getProperty(Property.Id.EMAIL);
		if(email != null){
			EmailAdapter adapter = new EmailAdapter(email);
			return(adapter.getEmailAddress());
		}
		return("");
	}

	public static String getTelephone(VCard vcard) {
		Telephone tel = (Telephone)vcard.getProperty(Property.Id.TEL);
		if(tel != null){
			return(tel.getValue());
		}
		return("");
	}
	
	/**
	 * Space-separated variant used for assembling name parts.
	 */
	private static String combine(List<String> list) {
		return combine(list, " ");
	}
	
	/**
	 * Appends each non-empty part followed by the divider, then cuts one divider's length off the
	 * end. A non-zero length can only come from an appended part, so the trim never cuts into
	 * text. For ["a", "", "b"] and ", " the builder holds "a, b, " and the result is "a, b"; with
	 * no usable parts it returns "".
	 */
	private static String combine(List<String> list, String divider) {
		StringBuilder b = new StringBuilder();
		for(String s : list){
			if(!(s == null || s.isEmpty())){
				b.append(s);
				b.append(divider);
			}
		}
		
		int length = b.length();
		if(length > 0){
			b.setLength(length - divider.length());	// strip the trailing divider
			return(b.toString());
		}
		return("");
	}
}

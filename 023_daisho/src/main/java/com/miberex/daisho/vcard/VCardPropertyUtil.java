/*
 * Reads field text out of a generic vCard property. Most methods cast the property to its concrete
 * ical4j type and wrap it in a fresh adapter, which decodes by the property's ENCODING/CHARSET
 * parameters. A property of another type makes the cast throw ClassCastException. Each call builds
 * a new adapter, so the callers share no state.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.vcard.adapter.AddressAdapter;
import com.miberex.daisho.vcard.adapter.EmailAdapter;
import com.miberex.daisho.vcard.adapter.NameAdapter;
import com.miberex.daisho.vcard.adapter.NoteAdapter;
import com.miberex.daisho.vcard.adapter.OrgAdapter;
import com.miberex.daisho.vcard.adapter.RoleAdapter;
import com.miberex.daisho.vcard.adapter.TelephoneAdapter;
import com.miberex.daisho.vcard.adapter.TitleAdapter;

import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Note;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Role;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;

/**
 * The text of single vCard properties (decoded through the adapters), e.g. for field-by-field comparisons.
 */
public class VCardPropertyUtil {

	/**
	 * The five name getters go through NameAdapter, which turns a null N into empty strings.
	 */
	public static String getTitleBeforeName(Property n) {
		return new NameAdapter((N) n).getTitleBeforeName();
	}

	public static String getFirstName(Property n) {
		return new NameAdapter((N) n).getFirstName();
	}

	public static String getMiddleName(Property n) {
		return new NameAdapter((N) n).getMiddleName();
	}

	public static String getLastName(Property n) {
		return new NameAdapter((N) n).getLastName();
	}

	public static String getTitleAfterName(Property n) {
		return new NameAdapter((N) n).getTitleAfterName();
	}

	/**
	 * The text comes from TelephoneAdapter.getTelephoneString.
	 */
	public static String getTelephone(Property tel) {
		return new TelephoneAdapter((Telephone) tel).getTelephoneString();
	}

	public static String getEmail(Property email) {
		return new EmailAdapter((Email) email).getEmailAddress();
	}

	/**
	 * URL and BDAY skip the adapters, so their raw value is returned without decoding.
	 */
	public static String getUrl(Property url) {
		return url.getValue();
	}

	public static String getBirthday(Property bday) {
		return bday.getValue();
	}

	/**
	 * Company is the first ORG part and department the second; a part that is missing reads as "".
	 */
	public static String getCompany(Property org) {
		return new OrgAdapter((Org) org).getCompany();
	}

	public static String getDepartment(Property org) {
		return new OrgAdapter((Org) org).getDepartment();
	}

	/**
	 * Note, role and title text come through their adapters.
	 */
	public static String getNote(Property note) {
		return new NoteAdapter((Note) note).getNoteString();
	}

	public static String getRole(Property role) {
		return new RoleAdapter((Role) role).getRoleString();
	}

	public static String getTitle(Property title) {
		return new TitleAdapter((Title) title).getTitleString();
	}

	/**
	 * The address getters each build their own AddressAdapter, so decoding is repeated per field.
	 */
	public static String getStreet(Property adr) {
		return new AddressAdapter((Address) adr).getStreet();
	}

	public static String getCity(Property adr) {
		return new AddressAdapter((Address) adr).getCity();
	}

	public static String getRegion(Property adr) {
		return new AddressAdapter((Address) adr).getRegion();
	}

	public static String getZip(Property adr) {
		return new AddressAdapter((Address) adr).getZipCode();
	}

	/**
	 * The country comes back as written in the card, not as the code from the country table.
	 */
	public static String getCountry(Property adr) {
		return new AddressAdapter((Address) adr).getCountry();
	}
}

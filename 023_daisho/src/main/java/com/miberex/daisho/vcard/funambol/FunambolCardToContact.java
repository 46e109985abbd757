/*
 * Parses vCard text into a new business contact object. The constructor reads the card's
 * properties one kind at a time and hands each to FunambolVCardUtil, which writes into the contact
 * created by the field initializer. The two static entry points read the text with
 * VCardConverter.readFirst, run the constructor, then call updateDefaults on the result. They
 * differ only on failure: toParsingResult returns a result holding a ParsingError, while toContact
 * logs and rethrows.
 */
package com.miberex.daisho.vcard.funambol;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.sync.util.ParsingError;
import com.miberex.daisho.sync.util.ParsingResult;
import com.miberex.daisho.vcard.VCardConverter;

import java.util.List;

import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.BDay;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Note;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Role;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;
import net.fortuna.ical4j.vcard.property.Url;

import org.apache.log4j.Logger;

public class FunambolCardToContact {
	/**
	 * Initialised before the constructor body runs, so every set* helper writes into this same
	 * non-null object.
	 */
	private final DO_Contact contact = DO_Contact_Type.getInstance().createNewObj();

	public static ParsingResult<DO_Contact> toParsingResult(final String string) {
		try {
			final VCard vcard = VCardConverter.readFirst(string);
			final DO_Contact contact = new FunambolCardToContact(vcard).getContact();
			// updateDefaults runs after all properties are copied, so it sees the complete
			// contact.
			contact.updateDefaults();
			return new ParsingResult<DO_Contact>(contact);
		}
		catch (final Exception e) {
			final ParsingError cause = new ParsingError(string);
			final ParsingError error = new ParsingError(e.getMessage(), cause);
			return new ParsingResult<DO_Contact>(null, error);
		}
	}

	public static DO_Contact toContact(final String string) {
		try {
			final VCard vcard = VCardConverter.readFirst(string);
			final DO_Contact contact = new FunambolCardToContact(vcard).getContact();
			contact.updateDefaults();
			return contact;
		}
		catch (final Exception e) {
			final Logger log = Logger.getLogger(FunambolCardToContact.class);
			log.error("Could not read vcard:\n" + string);
			log.error(e.getMessage(), e);
			// The failure is logged with the full input and rethrown unchecked, so callers never
			// receive a partial contact.
			throw new RuntimeException(e);
		}
	}

	public FunambolCardToContact(final VCard vcard) {
		// N, BDAY, NOTE and ORG each read a single property through getProperty, while URL, EMAIL,
		// ADR and TEL below loop over every occurrence and add each one.
		setN(vcard, this.contact);
		setBDay(vcard, this.contact);
		setNote(vcard, this.contact);
		setOrg(vcard, this.contact);

		// a TITLE takes precedence; ROLE is only used when no TITLE exists
		List<Property> titles = vcard.getProperties(Property.Id.TITLE);
		if (!titles.isEmpty()) {
			setTitle(vcard, this.contact);
		}
		else {
			// For example, a card with ROLE but no TITLE stores the role, and one with both stores
			// only the title.
			setRole(vcard, this.contact);
		}

		setUrl(vcard, this.contact);
		setEmail(vcard, this.contact);
		setAdr(vcard, this.contact);
		setTel(vcard, this.contact);
	}

	public DO_Contact getContact() {
		return this.contact;
	}

	private void setN(final VCard vcard, final DO_Contact contact) {
		Property property = vcard.getProperty(Property.Id.N);
		if (property != null) {
			FunambolVCardUtil.setName(contact, (N) property);
		}
	}

	private void setBDay(final VCard vcard, final DO_Contact contact) {
		Property property = vcard.getProperty(Property.Id.BDAY);
		if (property != null) {
			FunambolVCardUtil.setBirthday(contact, (BDay) property);
		}
	}

	private void setAdr(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Property.Id.ADR);
		for (final Property property : properties) {
			FunambolVCardUtil.addAddress(contact, (Address) property);
		}
	}

	private void setTel(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Property.Id.TEL);
		for (final Property property : properties) {
			FunambolVCardUtil.addTelephone(contact, (Telephone) property);
		}
	}

	private void setEmail(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Property.Id.EMAIL);
		for (final Property property : properties) {
			FunambolVCardUtil.addEmail(contact, (Email) property);
		}
	}

	private void setTitle(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Property.Id.TITLE);
		if (property != null) {
			FunambolVCardUtil.setTitle(contact, (Title) property);
		}
	}

	private void setRole(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Property.Id.ROLE);
		if (property != null) {
			FunambolVCardUtil.setRole(contact, (Role) property);
		}
	}

	private void setOrg(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Property.Id.ORG);
		if (property != null) {
			final Org org = (Org) property;
			// An ORG that belongs to a group is ignored. Only the ORG returned by getProperty is
			// checked, so no other ORG on the card is considered.
			if (org.getGroup() == null) {
				FunambolVCardUtil.setOrg(contact, org);
			}
		}
	}

	private void setNote(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Property.Id.NOTE);
		if (property != null) {
			FunambolVCardUtil.setNote(contact, (Note) property);
		}
	}

	private void setUrl(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Property.Id.URL);
		for (final Property property : properties) {
			FunambolVCardUtil.addUrl(contact, (Url) property);
		}
	}
}

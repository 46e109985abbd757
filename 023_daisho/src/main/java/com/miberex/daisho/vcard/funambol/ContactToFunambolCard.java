/*
 * Builds a vCard 2.1 from a business contact object. toVCard fills one property list in a fixed
 * order, VERSION first, through private set* helpers that each read the contact's default business
 * or private dataset and append zero or more properties. Most helpers fetch the property from
 * VCard21Functions and skip it when null, but FN and N are appended without a null check.
 * Telephones, emails, addresses and the ids from getSkypeIds receive TypeV21 parameters marking
 * WORK or HOME, and phones and emails are deduplicated within each dataset. toString validates a
 * finished card before rendering it.
 */
package com.miberex.daisho.vcard.funambol;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.v.card.prefs.VCardVersion;
import com.miberex.daisho.vcard.VCard21Functions;
import com.miberex.daisho.vcard.parameters.TypeV21;
import com.miberex.daisho.vcard.properties.Telephones;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.parameter.Type;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.BDay;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.Fn;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Note;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Role;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;
import net.fortuna.ical4j.vcard.property.Url;
import net.fortuna.ical4j.vcard.property.Version;

/**
 * The Class ContactToFunambolCard.
 */
public class ContactToFunambolCard {

	/**
	 * Runs the library's validate first, so an invalid card raises ValidationException instead of
	 * being rendered.
	 */
	public static String toString(final VCard vcard) throws IOException, ValidationException {
		vcard.validate();
		return vcard.toString();
	}

	/**
	 * Convert this Contact into a VCard with possibly multiple
	 * <code>Property</code>s.
	 * 
	 * @return VCard
	 */
	public static VCard toVCard(final DO_Contact contact) {
		// Shared accumulator: each set* call below only appends to it, so the call order here is
		// the property order handed to the VCard.
		final ArrayList<Property> properties = new ArrayList<Property>();

		setVersion(properties);
		setFormattedName(contact, properties);
		setN(contact, properties);

		setBirthday(contact, properties);
		setNote(contact, properties);
		setRole(contact, properties);
		setTitle(contact, properties);

		setOrg(contact, properties);

		setUrl(contact, properties);

		setEmails(contact, properties);
		setSkype(contact, properties);

		setAddresses(contact, properties);

		setTelephones(contact, properties);

		return new VCard(properties);
	}

	private static void setFormattedName(final DO_Contact contact, final ArrayList<Property> properties) {
		final Fn fn = VCard21Functions.getFormattedName(contact);
		properties.add(fn);
	}

	private static void setN(final DO_Contact contact, final ArrayList<Property> properties) {
		final N n = VCard21Functions.getN(contact);
		properties.add(n);
	}

	private static void setBirthday(final DO_Contact contact, final ArrayList<Property> properties) {
		final BDay bday = VCard21Functions.getBirthday(contact);
		if (bday != null) {
			properties.add(bday);
		}
	}

	private static void setTitle(final DO_Contact contact, final ArrayList<Property> properties) {
		// TITLE, like ROLE and ORG, comes only from the default business dataset; the private
		// dataset is never consulted for it.
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		final Title title = VCard21Functions.getTitle(dataset);

		if (title != null) {
			properties.add(title);
		}
	}

	private static void setRole(final DO_Contact contact, final ArrayList<Property> properties) {
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		final Role role = VCard21Functions.getRole(dataset);

		if (role != null) {
			properties.add(role);
		}
	}

	private static void setNote(final DO_Contact contact, final ArrayList<Property> properties) {
		final Note note = VCard21Functions.getNote(contact);
		if (note != null) {
			properties.add(note);
		}
	}

	private static void setUrl(final DO_Contact contact, final ArrayList<Property> properties) {
		// ensure single URL for contact, but iterate over all datasets to
		// ensure contact only contains one property of type url
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		if (setUrl(dataset, properties)) {
			return;
		}

		// Reached only when the business dataset yields no URL. For example, a business dataset
		// without a URL and a private one with a URL writes just the private URL and never looks
		// at getAllDatasets.
		dataset = contact.getDefaultPrivateDataset();
		if (setUrl(dataset, properties)) {
			return;
		}

		final List<DO_Dataset> datasets = contact.getAllDatasets();
		for (final DO_Dataset data : datasets) {
			if (setUrl(data, properties)) {
				return;
			}
		}
	}

	/**
	 * @return true if a URL of the dataset was added
	 */
	private static boolean setUrl(final DO_Dataset dataset, final ArrayList<Property> properties) {
		// A URISyntaxException is treated like a missing URL, so the caller moves on to the next
		// dataset instead of failing the whole card.
		try {
			final Url url = VCard21Functions.getUrl(dataset);
			if (url == null) {
				return false;
			}

			properties.add(url);
			return true;
		}
		catch (final URISyntaxException e) {
			return false;
		}
	}

	private static void setVersion(final ArrayList<Property> properties) {
		final Version v = new Version(VCardVersion.v21.toString());
		properties.add(v);
	}

	private static void setOrg(final DO_Contact contact, final ArrayList<Property> properties) {
		final DO_Dataset dataset = contact.getDefaultBusinessDataset();
		final Org org = VCard21Functions.getOrg(dataset);
		if (org != null) {
			properties.add(org);
		}
	}

	private static void setAddresses(final DO_Contact contact, final ArrayList<Property> properties) {
		Address address;
		DO_Dataset dataset = contact.getDefaultBusinessDataset();

		// The business dataset is queried twice, with the third argument false and then true. Only
		// the second result is tagged WORK; the first is added with no TYPE parameter.
		address = VCard21Functions.getAddress(dataset, null, false);
		if (address != null) {
			properties.add(address);
		}

		address = VCard21Functions.getAddress(dataset, null, true);
		if (address != null) {
			address.getParameters().add(TypeV21.WORK);
			properties.add(address);
		}

		// For the private dataset only the true variant is queried, and its result is tagged HOME.
		dataset = contact.getDefaultPrivateDataset();
		address = VCard21Functions.getAddress(dataset, null, true);
		if (address != null) {
			address.getParameters().add(TypeV21.HOME);
			properties.add(address);
		}
	}

	private static void setTelephones(final DO_Contact contact, final ArrayList<Property> properties) {
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		// Both calls pass formatted=false and ignoreDefaultSetting=true, so numbers are written
		// unformatted and the PREF branch in addTelephoneNumber is never taken from here.
		setTelephones(dataset, TypeV21.WORK, properties, false, true);

		dataset = contact.getDefaultPrivateDataset();
		setTelephones(dataset, TypeV21.HOME, properties, false, true);
	}

	private static void setTelephones(final DO_Dataset dataset, final Type homeOrWork, final ArrayList<Property> properties, final boolean formattedTelephoneNumber,
			final boolean ignoreDefaultSetting) {
		// One pass per detail type. PHONE becomes VOICE and FAX becomes FAX, both with the WORK or
		// HOME tag, while MOBILE becomes CELL with no WORK or HOME tag because privateOrBusiness
		// is null.
		addTelephoneNumber(dataset, DO_Dataset.DatasetDetailType.PHONE, properties, ignoreDefaultSetting, formattedTelephoneNumber, TypeV21.VOICE, homeOrWork);
		addTelephoneNumber(dataset, DO_Dataset.DatasetDetailType.FAX, properties, ignoreDefaultSetting, formattedTelephoneNumber, TypeV21.FAX, homeOrWork);
		addTelephoneNumber(dataset, DO_Dataset.DatasetDetailType.MOBILE, properties, ignoreDefaultSetting, formattedTelephoneNumber, TypeV21.CELL, null);
	}

	private static void addTelephoneNumber(final DO_Dataset dataset, final DO_Dataset.DatasetDetailType type, final ArrayList<Property> properties, final boolean ignoreDefaultSetting,
			final boolean formattedTelephoneNumber, final Type phoneType, final Type privateOrBusiness) {
		final List<DO_Telephone> numbers = dataset.getTelephones(type);
		DO_Telephone defaultNumber = null;
		// When defaults are honoured, the default number is emitted first with PREF and removed
		// from the list, so the loop below does not write it again.
		if (!ignoreDefaultSetting) {
			defaultNumber = dataset.getDefaultTelephone(type);
			if (defaultNumber != null) {
				Telephone tel = null;
				if (privateOrBusiness == null) {
					tel = Telephones.create(null, getTelephoneNumberWithSpec(defaultNumber, formattedTelephoneNumber), phoneType, TypeV21.PREF);
				}
				else {
					tel = Telephones.create(null, getTelephoneNumberWithSpec(defaultNumber, formattedTelephoneNumber), phoneType, privateOrBusiness, TypeV21.PREF);
				}
				properties.add(tel);
				numbers.remove(defaultNumber);
			}
		}

		// Dedup is by the rendered TEL value and applies only to one type in one dataset. The same
		// number under PHONE and FAX, or under WORK and HOME, is written twice, while two PHONE
		// entries with identical text become one.
		final HashSet<String> uniqueNumbers = new HashSet<String>();
		for (final DO_Telephone number : numbers) {
			Telephone tel = null;
			if (privateOrBusiness == null) {
				tel = Telephones.create(null, getTelephoneNumberWithSpec(number, formattedTelephoneNumber), phoneType);
			}
			else {
				tel = Telephones.create(null, getTelephoneNumberWithSpec(number, formattedTelephoneNumber), phoneType, privateOrBusiness);
			}
			if (!uniqueNumbers.contains(tel.getValue())) {
				uniqueNumbers.add(tel.getValue());
				properties.add(tel);
			}
		}
	}

	private static String getTelephoneNumberWithSpec(final DO_Telephone phone, final boolean formatted) {
		return formatted ? phone.getPersonalFormat() : phone.getUnformattedTelephoneNumber();
	}

	private static void setEmails(final DO_Contact contact, final ArrayList<Property> properties) {
		// Emails come only from the default business and private datasets; getAllDatasets is not
		// used here.
		final DO_Dataset bus = contact.getDefaultBusinessDataset();
		final HashSet<String> uniqueEmails = new HashSet<String>();

		List<DO_Email> emails = bus.getEmails();
		for (final DO_Email email : emails) {
			if (!uniqueEmails.contains(email.getEmailAddress())) {
				uniqueEmails.add(email.getEmailAddress());
				// A business email flagged default gets only INTERNET, and every other business
				// email gets INTERNET and WORK. So with work entries A (default) and B, the card
				// gets A with INTERNET and B with INTERNET and WORK.
				if (!email.isDefault()) {
					setEmail(email, properties, TypeV21.INTERNET, TypeV21.WORK);
				}
				else {
					setEmail(email, properties, TypeV21.INTERNET);
				}
			}
		}

		DO_Dataset priv = contact.getDefaultPrivateDataset();
		emails = priv.getEmails();
		// The set is cleared, so an address present in both datasets is written once as WORK and
		// once as HOME.
		uniqueEmails.clear();
		for (final DO_Email email : emails) {
			if (!uniqueEmails.contains(email.getEmailAddress())) {
				uniqueEmails.add(email.getEmailAddress());
				setEmail(email, properties, TypeV21.INTERNET, TypeV21.HOME);
			}
		}
	}

	private static void setEmail(final DO_Email doEmail, final ArrayList<Property> properties, final Type... types) {
		// A null result drops the entry, but the caller has already put its address in the seen
		// set, so a later duplicate of it is skipped too.
		final Email email = VCard21Functions.getEmail(doEmail, null);
		if (email != null) {
			for (final Type type : types) {
				email.getParameters().add(type);
			}
			properties.add(email);
		}
	}

	/**
	 * Adds the Skype ids of the default business dataset as EMAIL properties.
	 */
	private static void setSkype(final DO_Contact contact, final ArrayList<Property> properties) {
		final DO_Dataset dataset = contact.getDefaultBusinessDataset();
		final List<DO_SkypeId> skypeIds = dataset.getSkypeIds();

		// One parameter list holding INTERNET, HOME and SKYPE_ID is built once and passed to every
		// Email created in the loop. Unlike the emails, these ids are not deduplicated.
		final ArrayList<Parameter> params = new ArrayList<Parameter>();
		params.add(TypeV21.INTERNET);
		params.add(TypeV21.HOME);
		params.add(TypeV21.SKYPE_ID);

		for (final DO_SkypeId skypeId : skypeIds) {
			// Null or blank ids are skipped through trim, and an id with surrounding spaces is
			// written without them.
			final String skypeIdStr = trim(skypeId.getSkypeId());
			if (skypeIdStr != null) {
				final Email mail = new Email(params, skypeIdStr);
				properties.add(mail);
			}
		}
	}

	/**
	 * @return the trimmed string, or null if it is null or empty after trimming
	 */
	private static String trim(String string) {
		if (string != null) {
			string = string.trim();
			if (!string.isEmpty()) {
				return string;
			}
		}
		return null;
	}
}

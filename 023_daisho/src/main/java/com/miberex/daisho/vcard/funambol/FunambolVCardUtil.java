/*
 * Applies the differences between two versions of a vCard to a DO_Contact. getNewProperties and
 * getRemovedProperties parse both strings and return the properties present in one but not the
 * other. removeProperties and addProperties then dispatch each property by its id to a handler
 * that clears or writes fields on the contact and its datasets. Removal matches values
 * case-insensitively after trimming, or by digits only for telephones. Additions go to the default
 * business or private dataset according to WORK or HOME type parameters, with the business dataset
 * as the fallback.
 */
package com.miberex.daisho.vcard.funambol;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_SkypeId_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.vcard.VCardConverter;
import com.miberex.daisho.vcard.adapter.AddressAdapter;
import com.miberex.daisho.vcard.adapter.NameAdapter;
import com.miberex.daisho.vcard.adapter.NoteAdapter;
import com.miberex.daisho.vcard.adapter.OrgAdapter;
import com.miberex.daisho.vcard.adapter.RoleAdapter;
import com.miberex.daisho.vcard.adapter.TitleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.vcard.Parameter;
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

/** 
 Helpers that compare vCards and apply added or removed vCard properties
 to a {@link DO_Contact} and its datasets.
 */
public class FunambolVCardUtil {
	
	/**
	 * Regex for any non-digit character, used to strip phone numbers to digits before comparing:
	 * "+1 (555) 010-0100" becomes "15550100100".
	 */
	private static final String NON_DIGIT = "\\D";
	/**
	 * vCard type parameter values below are always compared with equalsIgnoreCase, so "HOME",
	 * "home" and "Home" all match.
	 */
	private static final String HOME = "home";
	private static final String WORK = "work";
	private static final String PREF = "pref";
	private static final String FAX = "fax";
	private static final String CELL = "cell";
	private static final String VOICE = "voice";
	private static final String CAR = "car";
	
	public static List<Property>getNewProperties(String originalVcard, String updatedVcard) throws IOException, ParserException {
		// Arguments are swapped relative to getRemovedProperties, so the result holds properties
		// found in the updated card but absent from the original.
		return getMissingProperties(updatedVcard, originalVcard);
	}
	
	public static List<Property>getRemovedProperties(String originalVcard, String updatedVcard) throws IOException, ParserException {
		return getMissingProperties(originalVcard, updatedVcard);
	}
	
	// Finds all the properties in the first string that aren't in the second string
	private static List<Property>getMissingProperties(String sourceString, String otherString) throws IOException, ParserException {
		// Only the VCard returned by readFirst for each string is compared.
		VCard v1 = VCardConverter.readFirst(sourceString);
		VCard v2 = VCardConverter.readFirst(otherString);
		ArrayList<Property>properties = new ArrayList<Property>();
		
		// Quadratic scan relying on Property.equals. It tests presence, not count: a property
		// appearing twice in the source and once in the other string is not reported.
		for (Property p1 : v1.getProperties()) {
			
			boolean found = false;
			for (Property p2 : v2.getProperties()) {
				if (p1.equals(p2)) {
					found = true;
					break;
				}
			}
			if (!found) {
				properties.add(p1);
			}
		}
		return properties;
	}

	public static void removeProperties(DO_Contact contact, List<Property> removedProperties) {
		for (Property property : removedProperties) {
			// Ids without a case, including N, are skipped, so a removed name leaves the contact's
			// name as it was.
			switch (property.getId()) {
				case BDAY : removeBirthday(contact, (BDay)property);
				    continue;
				case ADR : removeAddress(contact, (Address)property);
				    continue;
				case TEL : removeTelephone(contact, (Telephone)property);
				    continue;
				case EMAIL : removeEmail(contact, (Email)property);
			       continue;
				case TITLE :  removeTitle(contact, (Title)property);
				   continue;
				case ROLE : removeRole(contact, (Role)property);
				   continue;
				case ORG : removeOrg(contact, (Org)property);
				 continue;
				case NOTE : removeNote(contact, (Note)property);
				 continue;
				case URL : removeUrl(contact, (Url)property);
				 continue;
				default: 
					continue;
			}
	    }
 
	}

	public static void removeBirthday(DO_Contact contact, BDay property) {
		// Any removed BDAY clears the birth date, whatever date the property held.
		contact.setBirthDate(null);
	}
	
	public static void removeAddress(DO_Contact contact, Address property) {
		
		List<DO_Dataset> datasets = contact.getAllDatasets();
		AddressAdapter address = new AddressAdapter(property);
		
		String street = address.getStreet();
		
		// Without a street there is nothing to match on, so no address is cleared.
		if (street == null || street.isEmpty()) {
			return;
		}
		
		for (DO_Dataset dataset : datasets) {
			// Matching is on the street line only. When it matches, the whole residential block of
			// that dataset is cleared, and the postal block is tested separately, so both can be
			// cleared in one pass.
			if (same(street, dataset.getResidentialAddress(), true)) {
				dataset.setResidentialAddress(null);
				dataset.setResidentialCity(null);
				dataset.setResidentialState(null);
				dataset.setResidentialZipcode(null);
				dataset.setResidentialCountry(null);
			}
			if (same(street, dataset.getPostalAddress(), true)) {
				dataset.setPostalAddress(null);
				dataset.setPostalCity(null);
				dataset.setPostalState(null);
				dataset.setPostalZipcode(null);
				dataset.setPostalCountry(null);
			}
		}
	}
	
	public static void removeTelephone(DO_Contact contact, Telephone property) {
		
		// Stripping to digits lets "+1 555-0100" match a stored "1 (555) 0100".
		String phone = property.getValue().replaceAll(NON_DIGIT, "");
		
		DO_Dataset.DatasetDetailType phoneType = DO_Dataset.DatasetDetailType.PHONE;
		List<Parameter> params = property.getParameters();
		
		// Parameter values are compared case-insensitively, as when adding. Without FAX or CELL
		// the number is looked up among ordinary phones only.
		for (Parameter param : params) {
			if (FAX.equalsIgnoreCase(param.getValue())) {
				phoneType = DO_Dataset.DatasetDetailType.FAX;
				break;
			} else if (CELL.equalsIgnoreCase(param.getValue())) {
				phoneType = DO_Dataset.DatasetDetailType.MOBILE;
				break;
			}
		}
	
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for (DO_Dataset dataset : datasets) {
			List<DO_Telephone> tels = dataset.getTelephones(phoneType);
			for (DO_Telephone tel : tels) {
				String phone2 = tel.getPersonalFormat().replaceAll(NON_DIGIT, "");
				if (phone2.equals(phone)) {
					// Every telephone in every dataset whose digits match is deleted, not just the
					// first.
					dataset.deleteFromDependentObj(tel, null);
				}
			}
		}
	}

	public static void removeEmail(DO_Contact contact, Email property) {
		
		String emailString = property.getValue();
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for (DO_Dataset dataset : datasets) {
			List<DO_Email> emails = dataset.getEmails();
			for (DO_Email email : emails) {
				if (same(emailString, email.getEmailAddress(), true)) {
					dataset.deleteFromDependentObj(email, null);
				}
			}
		}
	}

	public static void removeTitle(DO_Contact contact, Title property) {
		TitleAdapter title = new TitleAdapter(property);
		String titleString =title.getTitleString();
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for (DO_Dataset dataset : datasets) {
			// Title and role both map to the dataset position, so removing either clears a
			// position equal to its text.
			if (same(titleString, dataset.getPosition(), true)) {
				dataset.setPosition(null);
			}
		}
	}

	public static void removeRole(DO_Contact contact, Role property) {
		RoleAdapter role = new RoleAdapter(property);
		String roleString =role.getRoleString();
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for (DO_Dataset dataset : datasets) {
			if (same(roleString, dataset.getPosition(), true)) {
				dataset.setPosition(null);
			}
		}		
	}

	public static void removeOrg(DO_Contact contact, Org property) {
		OrgAdapter org = new OrgAdapter(property);
		String company = org.getCompany();
		String dept = org.getDepartment();
		
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for (DO_Dataset dataset : datasets) {
			// Department and company are matched independently, so a dataset whose company matches
			// but whose department differs loses only the company.
			if (same(dept, dataset.getDepartment(), true)) {
				dataset.setDepartment(null);
			}
			if (same(company, dataset.getCompany(), true)) {
				dataset.setCompany(null);
			}
		}		
	}

	public static void removeNote(DO_Contact contact, Note property) {
		// The note text is not compared; any removed NOTE clears the personal comments.
		contact.setPersonalComments(null);
	}

	public static void removeUrl(DO_Contact contact, Url property) {
		
		String url = property.getValue();
		List<DO_Dataset> datasets = contact.getAllDatasets();
		for (DO_Dataset dataset : datasets) {
			List<DO_Website> websites = dataset.getWebsites();
			for (DO_Website website : websites) {
				// Website addresses match exactly except for case and surrounding whitespace, so
				// "example.org/" and "example.org" are different.
				if (same(url, website.getWebsiteAddress(), true)) {
					dataset.deleteFromDependentObj(website, null);
				}
			}
		}
	}
	
	/**
	 * Compares two strings after trimming them, treating two nulls as equal.
	 * 
	 * @param s1
	 *            The first String.
	 * @param s2
	 *            The second String.
	 * @param ignoreCase
	 *            Whether the comparison ignores case.
	 * @return True if both strings are null or if both are not null and match
	 *         after trimming, otherwise false.
	 */
	public static boolean same(String s1, String s2, boolean ignoreCase) {
		// Reference equality covers the case where both are null, and returns true early for the
		// same instance.
		if (s1 == s2) {
			return true;
		}

		if (s1 == null || s2 == null) {
			return false;
		}
		// Trimming happens only after the null checks, so a null never reaches trim.
		s1 = s1.trim();
		s2 = s2.trim();
		if (ignoreCase) {
			return s1.equalsIgnoreCase(s2);
		}
		return s1.equals(s2);
	}

	public static void addProperties(DO_Contact contact, List<Property> newProperties) {
		for (Property property : newProperties) {
			// Properties are applied in list order, so when several write the same field, such as
			// TITLE and ROLE both setting the position, the later one wins.
			switch (property.getId()) {
				case N : setName(contact, (N)property);
			    continue;						
				case BDAY : setBirthday(contact, (BDay)property);
			    continue;
				case ADR : addAddress(contact, (Address)property);
			    continue;
				case TEL : addTelephone(contact, (Telephone)property);
			    continue;
				case EMAIL : addEmail(contact, (Email)property);
		       continue;
				case TITLE :  setTitle(contact, (Title)property);
		       continue;
				case ROLE : setRole(contact, (Role)property);
		       continue;
				case ORG : setOrg(contact, (Org)property);
				 continue;
				case NOTE : setNote(contact, (Note)property);
			 continue;
				case URL : addUrl(contact, (Url)property);
			 continue;
				default: 
					continue;
			}
	    }
		
	}

	public static void setName(DO_Contact contact, N property) {
		NameAdapter name = new NameAdapter(property);
		name.setNameOn(contact);
	}

	public static void setBirthday(DO_Contact contact, BDay property) {
		// The date is copied as given; it replaces any existing birth date.
		contact.setBirthDate(property.getDate());
		
	}

	public static void addAddress(DO_Contact contact, Address address) {
		
		List<Parameter> parameters = address.getParameters();

		boolean postal = false;
		DO_Dataset dataset = null;
		
		// The first WORK or HOME parameter picks the dataset. TYPE=HOME,WORK goes to the private
		// dataset.
		for (Parameter parameter : parameters) {
			String value = parameter.getValue();
			if (value != null && value.equalsIgnoreCase(WORK)) {
				dataset = contact.getDefaultBusinessDataset();
				break;
			} else if (value != null && value.equalsIgnoreCase(HOME)) {
				dataset = contact.getDefaultPrivateDataset();
				break;
			}
		}
		
		// With neither type, the address goes to the business dataset and postal is set.
		if (dataset == null) {
			dataset = contact.getDefaultBusinessDataset();
			postal = true;
		}
		
		AddressAdapter adapter = new AddressAdapter(address);
		// The adapter receives true when a WORK or HOME type was found and false otherwise.
		adapter.setAddress(dataset, !postal);
		// The dataset is registered for storing on the contact after its fields are written.
		contact.addForStoring(dataset, null);
	}

	public static void addTelephone(DO_Contact contact, Telephone property) {
		
		List<Parameter> parameters = property.getParameters();
		DO_Dataset dataset = null;
		
		for (Parameter parameter : parameters) {
			String value = parameter.getValue();
			if (value != null && value.equalsIgnoreCase(WORK)) {
				dataset = contact.getDefaultBusinessDataset();
				break;
			} else if (value != null && (value.equalsIgnoreCase(HOME) || value.equalsIgnoreCase(CAR))) {
				dataset = contact.getDefaultPrivateDataset();
				break;
			}
		}

		if (dataset == null) {
			dataset = contact.getDefaultBusinessDataset();
		}
		
		setTel(property, dataset);
	}

	/**
	 * Copy the telephone number associated with the received {@link Property}
	 * to a new {@link DO_Telephone} stored on the given {@link DO_Dataset}.
	 * 
	 * @param tel
	 *            The received {@link Property} containing the telephone
	 *            information to copy to the {@link DO_Dataset}.
	 * @param dataset
	 *            The {@link DO_Dataset} receiving the telephone.
	 */
	private static void setTel(Telephone tel, DO_Dataset dataset) {

        // Only TYPE parameters are read here, unlike addTelephone, which looks at every parameter.
        List<Parameter> parameters = tel.getParameters(Parameter.Id.TYPE);
        
        boolean pref = false, fax = false, cell = false, work = false, home = false, voice = false;
		for (Parameter parameter : parameters) {
			// Each flag accumulates over all TYPE parameters, so their order does not matter,
			// unlike the first-match rule in removeTelephone.
			pref = pref 	|| parameter.getValue().equalsIgnoreCase(PREF);
			fax = fax 		|| parameter.getValue().equalsIgnoreCase(FAX);
			cell = cell 	|| parameter.getValue().equalsIgnoreCase(CELL);
			work = work 	|| parameter.getValue().equalsIgnoreCase(WORK);
			home = home 	|| parameter.getValue().equalsIgnoreCase(HOME);
			voice = voice 	|| parameter.getValue().equalsIgnoreCase(VOICE);
		}
	
		DO_Telephone telephone = DO_Telephone_Type.getInstance().createNewObj();
		
		// FAX takes precedence over CELL, so TYPE=FAX,CELL is stored as a fax. An explicit PREF
		// always makes the number default. Without it, a fax becomes default when tagged WORK or
		// HOME, a mobile when the dataset has no default mobile yet, and a plain phone only when
		// tagged both HOME and VOICE.
		if (fax) {
			telephone.setTelephoneType(DO_Dataset.DatasetDetailType.FAX);
			if (work || home) {
				pref = true;
			}
		} 
		else if (cell) {
			telephone.setTelephoneType(DO_Dataset.DatasetDetailType.MOBILE);
			if (dataset.getDefaultMobile() == null) {
				pref = true;
			}
		} 
		else {
			telephone.setTelephoneType(DO_Dataset.DatasetDetailType.PHONE);
			// Example: TYPE=HOME,VOICE gives a default PHONE, while TYPE=WORK,VOICE gives a
			// non-default one.
			if (home && voice) {
				pref = true;
			}
		}
		telephone.setDefault(pref);
		
		String value = tel.getValue();
		if (value.startsWith("tel:")) {
			// replace removes every occurrence, so "tel:+1 555 0100" is stored as "+1 555 0100".
			value = value.replace("tel:", "");
		}
		telephone.setPersonalFormat(value);
		dataset.addForStoring(telephone, null);
	}

	public static void addEmail(DO_Contact contact, Email property) {
		DO_Dataset dataset = null;
		List<Parameter> params = property.getParameters();
		for (Parameter param : params) {
			String value = param.getValue();
			// contains, not equality, and case-sensitive. Any parameter value containing this
			// marker sends the value to Skype IDs on the business dataset, and the email path is
			// not taken.
			if (value != null && value.contains("FUNAMBOL-INSTANTMESSENGER")) {
				setSkype(property, contact.getDefaultBusinessDataset());
				return;
			}
			
			// There is no break, so the last WORK or HOME parameter wins. A later parameter
			// carrying the marker still diverts the value to Skype.
			if (value != null && value.equalsIgnoreCase(WORK)) {
				dataset = contact.getDefaultBusinessDataset();
			} else if (value != null && value.equalsIgnoreCase(HOME)) {
				dataset = contact.getDefaultPrivateDataset();
			}
		}
		if (dataset == null) {
			dataset = contact.getDefaultBusinessDataset();
		}
		setEmail(property, dataset);
	}

	/**
	 * Copy the email address associated with the received {@link Property} to
	 * a new {@link DO_Email} stored on the given {@link DO_Dataset}.
	 * 
	 * @param email
	 *            The received {@link Property} containing the email
	 *            information to copy to the {@link DO_Dataset}.
	 * @param dataset
	 *            The {@link DO_Dataset} receiving the email.
	 */
	private static void setEmail(Email email, DO_Dataset dataset) {
		boolean work = false;
		List<Parameter> parameters = email.getParameters();
		for (Parameter parameter : parameters) {
			work = work || parameter.getValue().equalsIgnoreCase(WORK);
		}
		// An email is made default exactly when no parameter is WORK, so HOME-tagged and untyped
		// addresses are both marked default.
		boolean pref = !work;
		DO_Email emailObject = DO_Email_Type.getInstance().createNewObj();
		emailObject.setEmailAddress(email.getValue());
		emailObject.setDefault(pref);
		dataset.addForStoring(emailObject, null);
		// The email is linked back to its dataset after being queued on it.
		emailObject.setDaishoDataset(dataset);
	}

	private static void setSkype(Property property, DO_Dataset dataset) {
		if (property != null) {
			String skypeId = property.getValue();
			DO_SkypeId newSkypeId = DO_SkypeId_Type.getInstance().createNewObj();
			newSkypeId.setSkypeId(skypeId);

			// The first Skype ID of a dataset becomes its default; later ones are added as
			// non-default.
			if (dataset.getDefaultSkypeId() == null) {
				newSkypeId.setDefault(true);
			}
			dataset.addForStoring(newSkypeId, null);
		}
	}

	public static void setTitle(DO_Contact contact, Title property) {
		TitleAdapter adapter = new TitleAdapter(property);
		String value = adapter.getTitleString();
		
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		// Title and role share the business dataset's position field; the text replaces any
		// existing position.
		dataset.setPosition(value);
		contact.addForStoring(dataset, null);
	}

	public static void setRole(DO_Contact contact, Role property) {
		RoleAdapter adapter = new RoleAdapter(property);
		String value = adapter.getRoleString();
		
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		dataset.setPosition(value);
		contact.addForStoring(dataset, null);
	}
	
	public static void setOrg(DO_Contact contact, Org org) {
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
		
		OrgAdapter adapter = new OrgAdapter(org);
		
		// Both fields are overwritten, so an ORG without a department sets the department to
		// whatever the adapter returns for it.
		dataset.setCompany(adapter.getCompany());
		dataset.setDepartment(adapter.getDepartment());
		contact.addForStoring(dataset, null);
	}
	
	public static void setNote(DO_Contact contact, Note property) {
		NoteAdapter note = new NoteAdapter(property);
		// The note replaces the personal comments rather than appending to them.
		contact.setPersonalComments(note.getNoteString());
	}

	public static void addUrl(DO_Contact contact, Url url) {
		// URLs always go to the business dataset, whatever their type parameters.
		DO_Dataset dataset = contact.getDefaultBusinessDataset();
        DO_Website website = DO_Website_Type.getInstance().createNewObj();
        // The first website of the dataset becomes the default.
        if (dataset.getDefaultWebsite() == null) {
        	website.setDefault(true);
        }
        website.setWebsiteAddress(url.getValue());
        dataset.addForStoring(website, null);
	}
	
	/**
	 * Match two telephone numbers disregarding any non-numeric characters in
	 * each number before the comparison.
	 * 
	 * @param tel1
	 *            A Telephone.
	 * @param tel2
	 *            Another Telephone.
	 * @return True if the two telephone numbers match otherwise false.
	 */
	public static boolean telephonesMatch(Telephone tel1, Telephone tel2) {
		// Only digits are compared; type parameters are ignored, so a fax and a mobile with the
		// same digits match.
		String phone1 = tel1.getValue().replaceAll(NON_DIGIT, "");
		String phone2 = tel2.getValue().replaceAll(NON_DIGIT, "");
		return phone1.equals(phone2);
	}

	
}

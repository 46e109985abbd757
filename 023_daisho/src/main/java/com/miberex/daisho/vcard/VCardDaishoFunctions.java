/*
 * Turns single Daisho contact and dataset fields into generic properties named by
 * DaishoVCardType.toXString. Every getter funnels through get, which drops blank values. Contact
 * fields carry no group, while dataset fields take the caller's group, so they stay tied to that
 * dataset's other properties.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.interfaces.E_Contact_Gender_Type;
import com.miberex.daisho.vcard.properties.GenericProperty;

import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.parameter.Pref;

/**
 * The Daisho-only contact and dataset fields as X- properties, read back by
 * VCardToContactConverter. An empty value gives null, so the property is left out.
 */
public class VCardDaishoFunctions {

	/**
	 * A null group writes the property without a group prefix.
	 */
	public static Property getSalutation(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_SAL, contact.getSalutation());
	}

	public static Property getLetterGreeting(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_GL, contact.getGreetingLetters());
	}

	public static Property getEmailGreeting(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_GE, contact.getGreetingEmails());
	}

	public static Property getAddressPerson(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_AP, contact.getAddressingFormallyCode());
	}

	public static Property getGender(DO_Contact contact) {
		E_Contact_Gender_Type gender = contact.getGender();
		// Written as the gender's code; an unset gender gives null, so no property.
		return get(null, DaishoVCardType.GENDER, gender == null ? null : gender.code().toString());
	}

	public static Property getLanguage(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_LANG, contact.getLanguage());
	}

	public static Property getIndustry(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_IND, contact.getIndustryString());
	}

	public static Property getLevel(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_LVL, contact.getLevelString());
	}

	public static Property getAreaOfWork(DO_Contact contact) {
		return get(null, DaishoVCardType.DAISHO_AOW, contact.getAreaOfWorkString());
	}

	public static Property getDatasetName(DO_Dataset dataset, Group group) {
		return get(group, DaishoVCardType.DAISHO_DS, dataset.getDatasetName());
	}

	public static Property getDatasetType(DO_Dataset dataset, Group group) {
		// Always one of the two ContactToVCard21 constants, so this property is never dropped.
		String type = dataset.isBusiness() ? ContactToVCard21.BUSINESS : ContactToVCard21.PRIVATE;
		return get(group, DaishoVCardType.DAISHO_DS_TYPE, type);
	}

	public static Property getDatasetDefaultness(DO_Dataset dataset, Group group) {
		// "true" or "false", never blank, so it is always written.
		return get(group, DaishoVCardType.DAISHO_DS_DEF, String.valueOf(dataset.isDefault()));
	}

	/**
	 * One X-SKYPE per Skype id of the dataset; the default one carries PREF.
	 */
	public static List<Property> getSkypes(DO_Dataset dataset, Group group) {
		List<Property> result = new ArrayList<Property>();
		for (DO_SkypeId skype : dataset.getSkypeIds()) {
			// Ids that are blank are skipped by get and never reach the list.
			Property p = get(group, DaishoVCardType.SKYPE, skype.getSkypeId());
			if (p != null) {
				if (skype.isDefault()) {
					// PREF is added to the property's own parameter list after it has been built.
					p.getParameters().add(Pref.PREF);
				}
				result.add(p);
			}
		}
		// Empty when the dataset has no usable Skype ids.
		return result;
	}

	private static Property get(Group group, DaishoVCardType type, String value) {
		// Whitespace-only counts as empty, e.g. "  " gives null.
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		// The value goes in as given, without any encoding step.
		return new GenericProperty(group, type.toXString(), value);
	}
}

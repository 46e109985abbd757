/*
 * Converts a DO_Contact into an ical4j VCard. The constructor stores the version and then runs
 * setValues, which calls one protected set method per vCard field in a fixed order. Each method
 * builds a property, mostly through VCard21Functions or VCardDaishoFunctions, and appends it to
 * one shared list, from which the VCard is created at the end. Subclasses for later versions
 * override setValues or single hooks to add or replace properties. The default business dataset is
 * written without a group, and each other dataset is written under its own group.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.v.card.prefs.VCardVersion;
import com.miberex.daisho.vcard.parameters.TypeV21;
import com.miberex.daisho.vcard.properties.DaishoGroup;
import com.miberex.daisho.vcard.properties.Mailer;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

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
import net.fortuna.ical4j.vcard.property.Revision;
import net.fortuna.ical4j.vcard.property.Role;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;
import net.fortuna.ical4j.vcard.property.Tz;
import net.fortuna.ical4j.vcard.property.Uid;
import net.fortuna.ical4j.vcard.property.Url;
import net.fortuna.ical4j.vcard.property.Version;

public class ContactToVCard21 {

	/**
	 * Datasets other than the default business one are grouped as this prefix plus their index in
	 * getAllDatasets, for example DS1. DaishoVCardBuilder registers DS0 to DS9 when parsing.
	 */
	public static final String DATASET_GROUP_PREFIX="DS";
	public static final String BUSINESS="business";
	public static final String PRIVATE="private";
	
	private final VCardVersion version;
	/**
	 * Assigned only at the end of the base setValues, so it stays null if building throws.
	 */
	private VCard vcard;
	
	public ContactToVCard21(DO_Contact contact){
		this(contact,VCardVersion.v21);
	}
	
	public VCard getVCard(){
		return vcard;
	}
	
	/**
	 * version must be assigned before setValues, because setValues (and any subclass override)
	 * runs from here, before any subclass constructor body, and setVersion reads this field.
	 */
	protected ContactToVCard21(DO_Contact contact, VCardVersion version){
		ArrayList<Property> properties=new ArrayList<Property>();
		this.version=version;
		setValues(contact,properties);
	}
	
	/**
	 * The call order decides the order of properties in the list, with VERSION first. A subclass
	 * override must call this to get the base properties and the VCard.
	 */
	protected void setValues(DO_Contact contact,
			ArrayList<Property> properties) {
		setVersion(properties);
		setFormattedName(contact,properties);
		setN(contact,properties);
		setPhoto(contact,properties);
		setBirthday(contact,properties);
		setMailer(properties);
		setTimeZone(properties);
		setGeo(properties);
		setTitle(contact,properties);
		setRole(contact,properties);
		setLogo(contact,properties);
		setAgent(contact,properties);
		setRevision(contact,properties);
		setSound(contact,properties);
		setUrl(contact,properties);
		setUID(contact,properties);
		setKey(contact,properties);
		setDatasets(contact,properties,false);
		setSalutation(contact,properties);
		setLetterGreeting(contact,properties);
		setEmailGreeting(contact,properties);
		setAddressPerson(contact,properties);
		setGender(contact,properties);
		setLanguage(contact,properties);
		setIndustry(contact,properties);
		setLevel(contact,properties);
		setAreaOfWork(contact,properties);
		vcard=new VCard(properties);
	}

	protected void setFormattedName(DO_Contact contact, ArrayList<Property> properties) {
		Fn fn=VCard21Functions.getFormattedName(contact);
		addProperty(fn, properties);
	}
	
	protected void setN(DO_Contact contact,
			ArrayList<Property> properties) {
		N n=VCard21Functions.getN(contact);
		addProperty(n, properties);
	}
	
	/**
	 * Empty hook: no photo is written unless a subclass overrides it.
	 */
	protected void setPhoto(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setBirthday(DO_Contact contact, ArrayList<Property> properties) {
		BDay bday=VCard21Functions.getBirthday(contact);
		addProperty(bday, properties);
	}
	
	protected void setMailer(ArrayList<Property> properties){
		Mailer mailer=VCard21Functions.getMailer();
		addProperty(mailer, properties);
	}
	
	protected void setTimeZone(ArrayList<Property> properties) {
		Tz tz=VCard21Functions.getTimeZone();
		addProperty(tz, properties);
	}
	
	protected void setGeo(ArrayList<Property> properties) {
	}
	
	/**
	 * getTitle's result is added only when non-null, so a missing title writes no TITLE.
	 */
	protected void setTitle(DO_Contact contact, ArrayList<Property> properties) {
		// The title is taken from the default business dataset.
		DO_Dataset dataset=null;
		dataset=contact.getDefaultBusinessDataset();
		Title title=VCard21Functions.getTitle(dataset);
		addProperty(title, properties);
	}
	

	protected void setRole(DO_Contact contact, ArrayList<Property> properties) {
		// The role is taken from the default business dataset.
		DO_Dataset dataset=null;
		dataset=contact.getDefaultBusinessDataset();
		Role role=VCard21Functions.getRole(dataset);
		addProperty(role, properties);
	}
	
	protected void setLogo(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setAgent(DO_Contact contact,
			ArrayList<Property> properties) {
		
	}
	
	protected void setNote(DO_Contact contact,
			ArrayList<Property> properties) {
		Note note=VCard21Functions.getNote(contact);
		addProperty(note, properties);
	}
	
	protected void setRevision(DO_Contact contact,
			ArrayList<Property> properties) {
		Revision revision=VCard21Functions.getRevision(contact);
		addProperty(revision, properties);
	}

	protected void setSound(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setUrl(DO_Contact contact,
			ArrayList<Property> properties) {
		// The Url is taken from the default business dataset, else the
		// default private dataset, else the first dataset that has one.
		DO_Dataset dataset=null;
		dataset=contact.getDefaultBusinessDataset();
		// The private setUrl returns true only when a URL was added, which ends the search. A
		// URISyntaxException counts as no URL, so the next candidate is tried.
		if (setUrl(dataset,properties)) return;
		dataset=contact.getDefaultPrivateDataset();
		if (setUrl(dataset,properties)) return;
		// If no dataset yields a URL, no URL property is written at all.
		List<DO_Dataset> datasets=contact.getAllDatasets();
		for (DO_Dataset data : datasets)
			if (setUrl(data,properties)) return;
	}
	
	private boolean setUrl(DO_Dataset dataset, ArrayList<Property> properties) {
		try {
			Url url=VCard21Functions.getUrl(dataset);
			return addProperty(url, properties);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Unlike the URL, a malformed UID is not skipped: it is rethrown unchecked and aborts building
	 * the card.
	 */
	protected void setUID(DO_Contact contact,
			ArrayList<Property> properties) {
		try {
			Uid uid=VCard21Functions.getUID(contact);
			addProperty(uid, properties);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	protected void setKey(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setVersion(ArrayList<Property> properties) {
		Version v=VCard21Functions.getVersion(version);
		addProperty(v,properties);
	}
	
	protected void setSalutation(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getSalutation(contact);
		addProperty(p, properties);
	}

	protected void setLetterGreeting(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getLetterGreeting(contact);
		addProperty(p, properties);
	}

	protected void setEmailGreeting(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getEmailGreeting(contact);
		addProperty(p, properties);
	}
	
	protected void setAddressPerson(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getAddressPerson(contact);
		// This is the same null check as addProperty, done inline.
		if (p!=null) properties.add(p);
	}

	protected void setGender(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getGender(contact);
		addProperty(p, properties);
	}
	
	protected void setLanguage(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getLanguage(contact);
		addProperty(p, properties);
	}
	
	protected void setIndustry(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getIndustry(contact);
		addProperty(p, properties);
	}
	
	protected void setLevel(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getLevel(contact);
		addProperty(p, properties);
	}
	
	protected void setAreaOfWork(DO_Contact contact, ArrayList<Property> properties) {
		Property p=VCardDaishoFunctions.getAreaOfWork(contact);
		addProperty(p, properties);
	}
	
	/**
	 * Writes the default business dataset without a group, then each other dataset under DS plus
	 * its list index. For datasets [A, B, C] with B as default business, B is written ungrouped, A
	 * as DS0 and C as DS2; index 1 is skipped, not reused. formattedTeleNumber is passed on to
	 * setTelephones.
	 */
	protected void setDatasets(DO_Contact contact,
			ArrayList<Property> properties,
			boolean formattedTeleNumber) {
		
		DO_Dataset defaultBusiness=contact.getDefaultBusinessDataset();
		setDataset(defaultBusiness,null,properties,formattedTeleNumber);
		List<DO_Dataset> datasets=contact.getAllDatasets();
		for (int i=0; i<datasets.size(); i++) {
			DO_Dataset dataset=datasets.get(i);
			// The default business dataset was already written ungrouped above, so it is skipped
			// here.
			if (dataset.equals(defaultBusiness)) continue;
			String groupName=DATASET_GROUP_PREFIX+i;
			DaishoGroup group=new DaishoGroup(groupName);
			setDataset(dataset,group,properties,formattedTeleNumber);
		}
	}
	
	/**
	 * Only grouped datasets get the name, type and defaultness properties, so the ungrouped
	 * default business dataset is recognised by having no group. ORG, addresses, telephones,
	 * e-mails and Skype entries are written for every dataset and carry its group, which may be
	 * null.
	 */
	protected void setDataset(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties,
			boolean formattedTeleNumber) {
		
		boolean business=dataset.isBusiness();
		if (group!=null) {
			setDatasetName(dataset,group,properties);
			setDatasetType(dataset,group,properties);
			setDatasetDefaultness(dataset,group,properties);
		}
		setOrg(dataset,group,properties);
		setAddresses(dataset,group,properties,business);
		setTelephones(dataset,group,properties,formattedTeleNumber);
		setEmails(dataset,group,properties);
		setSkype(dataset,group,properties);
	}
	
	protected void setDatasetName(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties) {
		
		Property p=VCardDaishoFunctions.getDatasetName(dataset,group);
		addProperty(p, properties);
	}
	
	protected void setDatasetType(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties) {

		Property p=VCardDaishoFunctions.getDatasetType(dataset,group);
		addProperty(p, properties);
	}
	
	protected void setDatasetDefaultness(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties) {
		
		Property p=VCardDaishoFunctions.getDatasetDefaultness(dataset,group);
		addProperty(p, properties);
	}
	
	protected void setOrg(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties) {
		Org org=VCard21Functions.getOrg(dataset,group);
		addProperty(org, properties);
	}
	
	protected void setAddresses(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties,
			boolean business) {
		
		// Both addresses of a dataset share WORK if it is a business dataset, otherwise HOME. For
		// example, a business dataset with both filled yields one ADR typed WORK,DOM and one typed
		// WORK,POSTAL.
		Type locationType=business?TypeV21.WORK:TypeV21.HOME;
		// =======================
		// Handle extended address
		// =======================
		Address address=VCard21Functions.getAddress(dataset,group,true);
		if (address!=null) {
			address.getParameters().add(locationType);
			address.getParameters().add(TypeV21.DOM);
			properties.add(address);
		}
		// ================
		// Handle Postalbox
		// ================
		address=VCard21Functions.getAddress(dataset,group,false);
		if (address!=null) {
			address.getParameters().add(locationType);
			address.getParameters().add(TypeV21.POSTAL);
			properties.add(address);
		}
	}
	
	protected void setTelephones(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties,
			boolean formatted) {
		
		// All telephones are appended in the order getTels returns them, with no null filtering
		// here.
		List<Telephone> tels=VCard21Functions.getTels(dataset,group,formatted);
		properties.addAll(tels);
	}

	protected void setEmails(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties) {
		
		List<Email> emails=VCard21Functions.getEmails(dataset,group);
		properties.addAll(emails);
	}

	protected void setSkype(DO_Dataset dataset,
			DaishoGroup group,
			ArrayList<Property> properties) {

		List<Property> props=VCardDaishoFunctions.getSkypes(dataset,group);
		properties.addAll(props);
	}
	
	/**
	 * Returns true only when something was added, which the URL fallback chain relies on. Null
	 * properties are dropped, so optional fields can simply come back as null.
	 */
	public boolean addProperty(Property property, List<Property> properties) {
		if (property!=null) {
			properties.add(property);
			return true;
		} else {
			return false;
		}
	}
	
}

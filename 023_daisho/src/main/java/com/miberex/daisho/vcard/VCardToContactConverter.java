package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DH_CodeTableVar_Handler;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetType;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_SkypeId_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.interfaces.E_Contact_Gender_Type;
import com.miberex.daisho.vcard.adapter.AddressAdapter;
import com.miberex.daisho.vcard.adapter.NameAdapter;
import com.miberex.daisho.vcard.adapter.NoteAdapter;
import com.miberex.daisho.vcard.adapter.OrgAdapter;
import com.miberex.daisho.vcard.adapter.TitleAdapter;
import com.miberex.daisho.vcard.properties.GenericProperty;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.Property.Id;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.property.Address;
import net.fortuna.ical4j.vcard.property.BDay;
import net.fortuna.ical4j.vcard.property.Email;
import net.fortuna.ical4j.vcard.property.N;
import net.fortuna.ical4j.vcard.property.Note;
import net.fortuna.ical4j.vcard.property.Org;
import net.fortuna.ical4j.vcard.property.Telephone;
import net.fortuna.ical4j.vcard.property.Title;
import net.fortuna.ical4j.vcard.property.Url;

/**
 * The main converter from vcard to a daisho contact. Takes a VCard object
 * (which comes at least from ical4j library) and creates a daisho contact.
 * The converter takes care about groups of properties in vcard and map them
 * to several datasets.
 *
 */
public class VCardToContactConverter {

	/** home type */
	public static final String HOME = "home";
	/** work type */
	public static final String WORK = "work";
	/** pref type */
	public static final String PREF = "pref";
	/** fax type */
	public static final String FAX = "fax";
	/** cell type */
	public static final String CELL = "cell";
	/** postal type */
	public static final String POSTAL = "postal";
	/** parcel type */
	public static final String PARCEL = "parcel";
	/** dom type */
	public static final String DOM = "dom";

	// the daisho contact object to be created
	private final DO_Contact contact;

	/**
	 * Creates an instance of VCardToContactConverter
	 *
	 * @param vcard the foundation for the transfer
	 */
	public VCardToContactConverter(final VCard vcard) {
		// it starts with a single (empty) daisho contact
		contact = DO_Contact_Type.getInstance().createNewObj();

		// properties outside of any group first, then the grouped ones
		setN(vcard, contact);
		setBDay(vcard, contact);
		setAdr(vcard, contact);
		setTel(vcard, contact);
		setEmail(vcard, contact);
		setTitle(vcard, contact);
		setOrg(vcard, contact);
		setNote(vcard, contact);
		setUrl(vcard, contact);
		// Grouped properties are handled after the ungrouped setters. The ungrouped setters skip
		// anything with a group, except URL, which has no such check here.
		processGroups(vcard, contact);

		// this stuff is typically not in any group
		setGender(vcard, contact);
		setSalutation(vcard, contact);
		setGreetingLetters(vcard, contact);
		setGreetingEmails(vcard, contact);
		setAddressPerson(vcard, contact);
		setLanguage(vcard, contact);
		setIndustry(vcard, contact);
		setLevel(vcard, contact);
		setAreaOfWork(vcard, contact);
		setSkype(vcard, contact);
	}

	// Process all groups in one massive routine
	private void processGroups(final VCard vcard,
			final DO_Contact contact) {

		// complete processing per group is aggregated in one map
		final HashMap<String, List<Property>> groupMap = new HashMap<>();
		addToGroupMap(vcard.getProperties(), groupMap);

		// One dataset is created per distinct group name. HashMap order is unspecified, so
		// datasets are added in no fixed order across runs.
		for (String group : groupMap.keySet()) {
			// create a new Daisho dataset
			final DO_Dataset dataset =
					DO_Dataset_Type.getInstance().createNewObj();
			// This placeholder name and the BUSINESS type hold unless a DAISHO_DS or
			// DAISHO_DS_TYPE property in the group overrides them. Overrides apply in property
			// order, so a later one wins.
			dataset.setDatasetName("Dataset " + group);
			dataset.setDatasetType(DatasetType.BUSINESS);
			contact.addForStoring(dataset, null);

			final List<Property> groupProperties = groupMap.get(group);
			for (Property property : groupProperties) {

				switch (property.getId()) {

				// fill datasets with appropriate information
				case ADR:
					setAddress((Address) property, dataset);
					break;
				case TEL:
					setTel((Telephone) property, dataset);
					break;
				case EMAIL:
					setEmail((Email) property, dataset);
					break;
				case ORG:
					setOrg((Org) property, dataset);
					break;
				case EXTENDED:
					final GenericProperty generic = (GenericProperty) property;
					final String name = generic.getExtendedName();
					final DaishoVCardType type = DaishoVCardType.toValue(name);
					if (type == null) {
						// An unknown extended name skips only this property. The rest of the group
						// is still applied to the same dataset.
						continue;
					}
					switch (type) {

					// some special group related daisho properties
					case SKYPE:
						setSkype(generic, dataset);
						break;
					case DAISHO_DS:
						final String value = generic.getValue();
						dataset.setDatasetName(value);
						break;
					case DAISHO_DS_TYPE:
						final String value2 = generic.getValue();
						final DatasetType datasetType =
								value2.equalsIgnoreCase("business") ?
										DatasetType.BUSINESS
										: DatasetType.PRIVATE;
						dataset.setDatasetType(datasetType);
						break;
					case DAISHO_DS_DEF:
						final String value3 = generic.getValue();
						// Boolean.valueOf yields true only for "true", ignoring case. "yes", "1"
						// or null all clear the default flag.
						final boolean def = Boolean.valueOf(value3);
						dataset.setDefault(def);
						break;
					}
				// Each inner case ends by falling into this default, which only breaks, so an
				// EXTENDED property never reaches another branch.
				default:
					break;
				}
			}
		}
	}

	// Agregate a property per its group
	private void addToGroupMap(final List<Property> properties,
			final HashMap<String, List<Property>> groupMap) {
		for (Property property : properties) {
			final Group group = property.getGroup();
			// Ungrouped properties are left out and are handled only by the per-property setters.
			if (group != null) {
				// The Group's toString form is the map key. Two properties with the same group
				// text therefore share one dataset.
				final String groupName = group.toString();
				List<Property> props = groupMap.get(groupName);
				if (props == null) {
					// creates an entry by group
					props = new ArrayList<>();
					groupMap.put(groupName, props);
				}
				props.add(property);
			}
		}
	}

	/**
	 * Return the daisho contact object created
	 *
	 * @return the contact object
	 */
	public DO_Contact getContact() {
		return contact;
	}

	// N property
	private void setN(final VCard vcard, final DO_Contact contact) {
		// Only the first N property is used. Later N properties in the card are ignored.
		final Property property = vcard.getProperty(Id.N);
		if (property != null) {
			final N n = (N) property;
			final NameAdapter adapter = new NameAdapter(n);
			contact.setTitleBeforeName(adapter.getTitleBeforeName());
			contact.setFirstName(adapter.getFirstName());
			contact.setMiddleName(adapter.getMiddleName());
			contact.setLastName(adapter.getLastName());
			contact.setTitleAfterName(adapter.getTitleAfterName());
		}
	}

	// BDAY Property
	private void setBDay(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Id.BDAY);
		if (property != null) {
			final BDay bday = (BDay) property;
			// This converts to java.sql.Date, keeping the millisecond instant of the parsed date.
			contact.setBirthDate(new java.sql.Date(bday.getDate().getTime()));
		}
	}

	// ADR Property
	// This works for addresses which are not part of an X-GROUP
	private void setAdr(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Id.ADR);
		for (Property property : properties) {
			// The ADR list is filtered by group here, not by the library, so grouped addresses
			// reach only processGroups.
			final Address address = (Address) property;
			// process only non-group properties
			if (address.getGroup() == null) {
				final List<Parameter> parameters =
						address.getParameters(Parameter.Id.TYPE);
				boolean business = false;
				boolean home = false;
				boolean pref = false;

				for (Parameter parameter : parameters) {
					business = business ||
							parameter.getValue().equalsIgnoreCase(WORK);
					home = home ||
							parameter.getValue().equalsIgnoreCase(HOME);
					pref = pref ||
							parameter.getValue().equalsIgnoreCase(PREF);
				}

				// Both flags set or neither set both route to business. Only a card with HOME and
				// no WORK lands in the private dataset.
				if (business == home) {
					// in case business and home have the same value
					// we put the data to business
					business = true;
				}

				DO_Dataset dataset;
				if (business) {
					dataset = contact.getDefaultBusinessDataset();
				} else {
					dataset = contact.getDefaultPrivateDataset();
				}

				// The pref flag overwrites the dataset's default flag. With several ungrouped
				// addresses, the last one processed decides it.
				dataset.setDefault(pref);
				setAddress(address, dataset);

				// The default dataset is registered for storing once per ungrouped address.
				// Repeated registration of the same dataset is left to addForStoring.
				contact.addForStoring(dataset, null);
			}
		}
	}

	// Set the Daisho dataset from address property
	private void setAddress(final Address address, final DO_Dataset dataset) {
		final List<Parameter> parameters =
				address.getParameters(Parameter.Id.TYPE);
		boolean residential = false;
		boolean postal = false;

		for (Parameter parameter : parameters) {
			residential = residential ||
					parameter.getValue().equalsIgnoreCase(DOM);
			postal = postal ||
					parameter.getValue().equalsIgnoreCase(POSTAL);
			postal = postal ||
					parameter.getValue().equalsIgnoreCase(PARCEL);
		}

		// A type that is both postal and residential, or neither, is filed as residential. Only
		// POSTAL or PARCEL without DOM selects the postal fields. PARCEL is treated the same as
		// POSTAL.
		if (residential == postal) {
			// in case postal and residential address has the same value
			// we put the data to residential
			residential = true;
		}
		// Writing to one target overwrites any earlier address of that kind in the dataset. The
		// last ADR of each kind wins.
		setAddress(address, dataset, residential);
	}

	// Set the Daisho dataset from address property.
	// This interface provides the information
	// wether the address corresponds to the residential or
	// postal address in Daisho
	private void setAddress(final Address address, final DO_Dataset dataset,
			final boolean residential) {
		final AddressAdapter addressAdapter =
				new AddressAdapter(address);
		final String street = addressAdapter.getStreet();
		final String city = addressAdapter.getCity();
		final String zipCode = addressAdapter.getZipCode();
		final String region = addressAdapter.getRegion();
		String country = addressAdapter.getCountry();

		// The country is stored as a code, not a name. A name missing from the code table becomes
		// "---".
		country = getCountryCode(country);

		if (residential) {
			dataset.setResidentialAddress(street);
			dataset.setResidentialCity(city);
			dataset.setResidentialZipcode(zipCode);
			dataset.setResidentialState(region);
			dataset.setResidentialCountry(country);
		} else {
			dataset.setPostalAddress(street);
			dataset.setPostalCity(city);
			dataset.setPostalZipcode(zipCode);
			dataset.setPostalState(region);
			dataset.setPostalCountry(country);
		}
	}

	// TEL Property
	// This works for telephone entries, which are not part of an X-GROUP
	private void setTel(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Id.TEL);
		for (Property property : properties) {
			final Telephone tel = (Telephone) property;
			// process only non-group properties
			if (tel.getGroup() == null) {
				final List<Parameter> parameters =
						tel.getParameters(Parameter.Id.TYPE);
				boolean business = false;

				for (Parameter parameter : parameters) {
					business = business ||
							parameter.getValue().equalsIgnoreCase(WORK);
				}

				DO_Dataset dataset;
				// Only WORK selects business. HOME or no type at all puts the number in the
				// private dataset, unlike addresses, where no type means business.
				if (business) {
					dataset = contact.getDefaultBusinessDataset();
				} else {
					dataset = contact.getDefaultPrivateDataset();
				}

				setTel(tel, dataset);
			}
		}
	}

	// Set a specific telephone to a daisho dataset
	private void setTel(final Telephone tel, final DO_Dataset dataset) {
		final List<Parameter> parameters =
				tel.getParameters(Parameter.Id.TYPE);
		boolean pref = false;
		boolean fax = false;
		boolean cell = false;

		for (Parameter parameter : parameters) {
			pref = pref ||
					parameter.getValue().equalsIgnoreCase(PREF);
			fax = fax ||
					parameter.getValue().equalsIgnoreCase(FAX);
			cell = cell ||
					parameter.getValue().equalsIgnoreCase(CELL);
		}

		final DO_Telephone telephone =
				DO_Telephone_Type.getInstance().createNewObj();

		// FAX is checked before CELL, so a number typed both fax and cell is stored as a fax.
		if (fax) {
			telephone.setTelephoneType(DatasetDetailType.FAX);
		} else if (cell) {
			telephone.setTelephoneType(DatasetDetailType.MOBILE);
		} else {
			telephone.setTelephoneType(DatasetDetailType.PHONE);
		}

		telephone.setDefault(pref);
		String value = tel.getValue();

		// This strips a "tel:" URI prefix so that only the number itself is kept. For example,
		// "tel:+41 44 123" becomes "+41 44 123". replace removes every occurrence, not just the
		// leading one.
		if (value.startsWith("tel:")) {
			value = value.replace("tel:", "");
		}
		telephone.setPersonalFormat(value);

		dataset.addForStoring(telephone, null);
	}

	// EMAIL Property
	// This works for Emails, which are not part of an X-GROUP
	private void setEmail(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Id.EMAIL);
		for (Property property : properties) {
			final Email email = (Email) property;
			// process only non-group properties
			if (email.getGroup() == null) {
				// emails are always stored in the business dataset,
				// work and home are not distinguished
				final DO_Dataset dataset =
						contact.getDefaultBusinessDataset();
				setEmail(email, dataset);
			}
		}
	}

	// Set a specific email to a daisho dataset
	private void setEmail(final Email email, final DO_Dataset dataset) {
		// The default flag depends only on whether a PREF parameter exists, not on its value.
		final Parameter parameter = email.getParameter(Parameter.Id.PREF);
		final boolean pref = parameter != null;
		final DO_Email emailObject =
				DO_Email_Type.getInstance().createNewObj();
		emailObject.setDefault(pref);
		emailObject.setEmailAddress(email.getValue());
		dataset.addForStoring(emailObject, null);
		// The dataset link is set after adding for storing, so the email refers back to its
		// dataset.
		emailObject.setDaishoDataset(dataset);
	}

	// TITLE Property
	private void setTitle(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Id.TITLE);
		if (property != null) {
			final Title title = (Title) property;
			final TitleAdapter titleAdapter = new TitleAdapter(title);
			final String titleString = titleAdapter.getTitleString();
			// the title is stored in the business dataset
			// in the position record
			final DO_Dataset dataset = contact.getDefaultBusinessDataset();
			dataset.setPosition(titleString);
			contact.addForStoring(dataset, null);
		}
	}

	// ORG Property
	// This works for company information which is not part of an X-GROUP
	private void setOrg(final VCard vcard, final DO_Contact contact) {
		// Only the first ORG property is checked. If it is grouped, ungrouped ORGs after it are
		// not looked at here.
		final Property property = vcard.getProperty(Id.ORG);
		if (property != null) {
			final Org org = (Org) property;
			// process only non-group properties
			if (org.getGroup() == null) {
				final DO_Dataset dataset = contact.getDefaultBusinessDataset();
				setOrg(org, dataset);
				contact.addForStoring(dataset, null);
			}
		}
	}

	// Set a specific Org to a daisho dataset
	private void setOrg(final Org org, final DO_Dataset dataset) {
		final OrgAdapter orgAdapter = new OrgAdapter(org);
		// Company and department overwrite any values already set on the dataset.
		dataset.setCompany(orgAdapter.getCompany());
		dataset.setDepartment(orgAdapter.getDepartment());
	}

	// NOTE Property
	private void setNote(final VCard vcard, final DO_Contact contact) {
		final Property property = vcard.getProperty(Id.NOTE);
		if (property != null) {
			final Note note = (Note) property;
			final NoteAdapter adapter = new NoteAdapter(note);
			// Only the first NOTE is kept as personal comments.
			contact.setPersonalComments(adapter.getNoteString());
		}
	}

	// URL Property
	private void setUrl(final VCard vcard, final DO_Contact contact) {
		final List<Property> properties = vcard.getProperties(Id.URL);
		for (Property property : properties) {
			final Url url = (Url) property;
			final DO_Dataset dataset =
					contact.getDefaultBusinessDataset();
			final DO_Website website =
					DO_Website_Type.getInstance().createNewObj();
			// Every URL is marked default, so a card with several URLs yields several default
			// websites in the business dataset.
			website.setDefault(true);
			website.setWebsiteAddress(url.getValue());
			dataset.addForStoring(website, null);
		}
	}

	// SKYPE Property
	private void setSkype(final VCard vcard, final DO_Contact contact) {
		// Only the first top-level SKYPE property is read. Grouped SKYPE entries are handled in
		// processGroups.
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.SKYPE.toString());
		// The business dataset is fetched even when no SKYPE property exists. setSkype then does
		// nothing on null.
		final DO_Dataset dataset = contact.getDefaultBusinessDataset();
		setSkype(property, dataset);
	}

	// Set a specific Skype Id
	private void setSkype(final Property property, final DO_Dataset dataset) {
		if (property != null) {
			final String skypeId = property.getValue();
			final DO_SkypeId skype =
					DO_SkypeId_Type.getInstance().createNewObj();
			skype.setSkypeId(skypeId);
			// a PREF parameter marks the default Skype id
			if (property.getParameter(Parameter.Id.PREF) != null) {
				skype.setDefault(true);
			}
			dataset.addForStoring(skype, null);
		}
	}

	// GENDER Property
	// The gender is read from the ical4j GENDER property if present,
	// otherwise from the extended X-GENDER property.
	private void setGender(final VCard vcard, final DO_Contact contact) {
		// GENDER property
		Property property = vcard.getProperty(Id.GENDER);
		if (property != null) {
			final net.fortuna.ical4j.vcard.property.Gender gender =
					(net.fortuna.ical4j.vcard.property.Gender) property;
			// Any GENDER value other than the ical4j MALE or FEMALE constants is stored as
			// UNKNOWN.
			if (gender.equals(net.fortuna.ical4j.vcard.property.Gender.MALE)) {
				contact.setGender(E_Contact_Gender_Type.MALE);
			} else if (gender.equals(
					net.fortuna.ical4j.vcard.property.Gender.FEMALE)) {
				contact.setGender(E_Contact_Gender_Type.FEMALE);
			} else {
				contact.setGender(E_Contact_Gender_Type.UNKNOWN);
			}
		} else {

			// XName
			property =
					vcard.getExtendedProperty(DaishoVCardType.GENDER.
							toString());
			if (property != null) {
				final String value = property.getValue();
				final E_Contact_Gender_Type genderType =
						E_Contact_Gender_Type.convert(value);
				// When convert returns null the contact's gender is left untouched rather than set
				// to UNKNOWN.
				if (genderType != null) {
					switch (genderType) {
					case MALE:
						contact.setGender(E_Contact_Gender_Type.MALE);
						break;
					case FEMALE:
						contact.setGender(E_Contact_Gender_Type.FEMALE);
						break;
					default:
						contact.setGender(E_Contact_Gender_Type.UNKNOWN);
						break;
					}
				}
			}
		}
	}

	// SALUTATION Property
	private void setSalutation(final VCard vcard, final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_SAL.
						toString());
		if (property != null) {
			final String salutation = property.getValue();
			contact.setSalutation(salutation);
		}
	}

	// GREETINGLETTERS property
	private void setGreetingLetters(final VCard vcard,
			final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_GL.
						toString());
		if (property != null) {
			final String greetingLetters = property.getValue();
			contact.setGreetingLetters(greetingLetters);
		}
	}

	// GREETINGEMAILS property
	private void setGreetingEmails(final VCard vcard,
			final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_GE.
						toString());
		if (property != null) {
			final String greetingEmails = property.getValue();
			contact.setGreetingEmails(greetingEmails);
		}
	}

	// ADDRESSING PERSON property
	private void setAddressPerson(final VCard vcard, final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_AP.toString());
		if (property != null) {
			// The addressing-person value is stored as the contact's formal addressing setting.
			contact.setAddressingFormally(property.getValue());
		}
	}

	// LANGUAGE property
	private void setLanguage(final VCard vcard, final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_LANG.
						toString());
		if (property != null) {
			final String language = property.getValue();
			contact.setLanguage(language);
		}
	}

	// INDUSTRY property
	private void setIndustry(final VCard vcard,
			final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_IND.
						toString());
		if (property != null) {
			final String industry = property.getValue();
			final List<DO_CodeTableVar> codes =
					DH_CodeTableVar_Handler.getInstance().
					getIndustryCodes();
			for (DO_CodeTableVar code : codes) {
				// Matching is exact and case-sensitive on the description, and the first match
				// wins.
				if (code.getDescription().equals(industry)) {
					contact.setIndustry(code);
					return;
				}
			}

			// in case it was not found, store it as a new code
			final DO_CodeTableVar newCode =
					DO_CodeTableVar_Type.getInstance().createNewObj();
			// Type 1 marks an industry code. Level uses 2 and area of work uses 3, so these values
			// must stay aligned with the code table handler.
			newCode.setType(1);
			newCode.setDescription(industry);
			try {
				DH_CodeTableVar_Handler.getInstance().store(newCode, null);
				// The contact gets the new code only after a successful store. On a
				// DaishoDB_Exception the industry stays unset and conversion continues.
				contact.setIndustry(newCode);
			} catch (DaishoDB_Exception ex) {
			}
		}
	}

	// LEVEL property
	private void setLevel(final VCard vcard, final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_LVL.
						toString());
		if (property != null) {
			final String level = property.getValue();
			final List<DO_CodeTableVar> codes =
					DH_CodeTableVar_Handler.getInstance().
					getLevelCodes();
			for (DO_CodeTableVar code : codes) {
				if (code.getDescription().equals(level)) {
					contact.setLevel(code);
					return;
				}
			}

			// in case it was not found, store it as a new code
			final DO_CodeTableVar newCode =
					DO_CodeTableVar_Type.getInstance().createNewObj();
			// Type 2 marks a level code, matching the getLevelCodes lookup above.
			newCode.setType(2);
			newCode.setDescription(level);
			try {
				DH_CodeTableVar_Handler.getInstance().store(newCode, null);
				// The contact gets the level only if storing succeeded. A database failure leaves
				// it unset.
				contact.setLevel(newCode);
			} catch (DaishoDB_Exception ex) {
			}
		}
	}

	// AREA OF WORK property
	private void setAreaOfWork(final VCard vcard,
			final DO_Contact contact) {
		final Property property =
				vcard.getExtendedProperty(DaishoVCardType.DAISHO_AOW.
						toString());
		if (property != null) {
			final String areaOfWork = property.getValue();
			final List<DO_CodeTableVar> codes =
					DH_CodeTableVar_Handler.getInstance().
					getAreaOfWorkCodes();
			for (DO_CodeTableVar code : codes) {
				if (code.getDescription().equals(areaOfWork)) {
					contact.setAreaOfWork(code);
					return;
				}
			}

			// in case it was not found, store it as a new code
			final DO_CodeTableVar newCode =
					DO_CodeTableVar_Type.getInstance().createNewObj();
			// Type 3 marks an area-of-work code, matching the getAreaOfWorkCodes lookup above.
			newCode.setType(3);
			newCode.setDescription(areaOfWork);
			try {
				DH_CodeTableVar_Handler.getInstance().store(newCode, null);
				// The contact gets the area of work only if storing succeeded. A database failure
				// leaves it unset.
				contact.setAreaOfWork(newCode);
			} catch (DaishoDB_Exception ex) {
			}
		}
	}

	// Transform a country name into its code from the country code table,
	// "---" if it is empty or unknown
	private String getCountryCode(final String country) {
		// Null and empty both fall through to "---" without reading the code table.
		if (country != null && !country.isEmpty()) {
			final List<CT_Entry> codeTable =
					Contact_Codestables.getInstance().
					getCodestable("country_intl_code");
			for (CT_Entry entry : codeTable) {
				// The vCard holds the country's display name, which is compared exactly against
				// each entry's decode value to find its code.
				if (country.equals(entry.getDecode())) {
					return entry.getCode();
				}
			}
		}
		return "---".toString();
	}
}

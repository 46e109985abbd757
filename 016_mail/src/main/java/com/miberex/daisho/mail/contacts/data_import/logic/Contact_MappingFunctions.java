/*
 * Turns one Daisho_OutlookContact at a time into Daisho business objects and appends them to a
 * caller-supplied list for later storage. mapOutlookContact copies fixed fields into a
 * DO_Contact_Flat and copies further fields according to the attribute mappings.
 * mapFlatContactWithContactAndStore then builds a DO_Contact, a business dataset, a private
 * dataset and an optional third dataset, with the telephones, websites and emails of each. Last
 * comes a DO_ObjMappingExternal that records the remote entry id and modification time. The
 * default flags and the countries table live in fields and persist across calls, so
 * setObjectsToStore must be called before the first contact and initializeBooleansOfDefaults
 * between contacts.
 */
package com.miberex.daisho.mail.contacts.data_import.logic;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_CodestableFixType;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_AttrMapping;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.core.interfaces.E_Contact_Dataset_Type;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.mail.obj.DO_Contact_Flat;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * One instance holds the mapping list, the external system and the fallback country for a whole
 * import; the per-contact working objects sit in fields and are replaced on every
 * mapOutlookContact call.
 */
public class Contact_MappingFunctions {
	Logger 				log = Logger.getLogger(Contact_MappingFunctions.class);
	
	/**
	 * Each element is cast to DO_AttrMapping and pairs a local DO_Contact_Flat attribute id with a
	 * foreign Daisho_OutlookContact attribute id.
	 */
	private List <DO_DaishoObject> 	mappingAttrData;
	/**
	 * Receives every object created here, in creation order, and nothing is removed from it; it
	 * stays null until setObjectsToStore is called, so mapping before that throws a
	 * NullPointerException on the first add.
	 */
	private List <DO_DaishoObject> 	objectsToStore;
	/**
	 * Set as the remote system on each DO_ObjMappingExternal produced.
	 */
	private DO_ExternalSystem 		externalSystem;
	
	/**
	 * Scratch state for the contact being mapped; mapOutlookContact overwrites both on every call.
	 */
	private DO_Contact_Flat 		newFlatContact;
	private DO_AttrMapping 			currentMapping;
	
	/**
	 * Stays null until the first business dataset is prepared; it is then filled from the codes
	 * table of the RES_COUNTRY attribute and reused for every later country lookup.
	 */
	private List <CT_Entry> 	countriesList;
	
	/**
	 * Loop scratch copied from currentMapping on each iteration of the mapping loop.
	 */
	private int 					daishoSideAttributeId;
	private int						outlookSideAttributeId;
	
	/**
	 * The contact and its two default datasets for the current call; the telephones, websites and
	 * emails created later point at these datasets.
	 */
	private DO_Contact 				newTempContact;
	private DO_Dataset 				daishoBusinessDataset;
	private DO_Dataset 				daishoPrivateDataset;

	/**
	 * Country code used when a dataset's country name is not found in countriesList; it is only
	 * read after a lookup miss and is then compared with equals, so it must be non-null by that
	 * point.
	 */
	private String 					ownerCountry;

	/**
	 * Each flag turns true once a default entry of that kind has been given out for that dataset
	 * kind; only initializeBooleansOfDefaults clears them.
	 */
	private boolean 				businessDatasetTelephone;
	private boolean 				businessDatasetMobile;
	private boolean 				businessDatasetFax;
	private boolean 				businessDatasetEmail;
	private boolean 				businessDatasetWebsite;
	private boolean 				privateDatasetTelephone;
	private boolean 				privateDatasetMobile;
	private boolean 				privateDatasetFax;
	private boolean 				privateDatasetEmail;
	private boolean 				privateDatasetWebsite;
		
	/**
	 * Clears all default flags; objectsToStore is not set here and must be supplied separately.
	 */
	public Contact_MappingFunctions(List <DO_DaishoObject> mappingAttrData, DO_ExternalSystem externalSystem, String ownerCountry){
		this.mappingAttrData	= mappingAttrData;
		this.externalSystem		= externalSystem;
		this.ownerCountry		= ownerCountry;	
		
		initializeBooleansOfDefaults();
	}
	
	/**
	 * The list is held by reference, so the caller sees every object that later calls append to
	 * it.
	 */
	public void setObjectsToStore(List <DO_DaishoObject> objectsToStore){
		this.objectsToStore		= objectsToStore;
	}
			
	/**
	 * Produces every object for one source contact. Name, company, personal and job fields are
	 * copied unconditionally; the remaining fields are copied only when a mapping pairs the
	 * matching ids.
	 */
	public void mapOutlookContact(Daisho_OutlookContact currentContact){
		
		// A fresh flat contact on each call keeps values from the previous contact from carrying
		// over into this one.
		newFlatContact = new DO_Contact_Flat();
		newFlatContact.setContactFullname( currentContact.getFullName() );
		newFlatContact.setContactFirstname( currentContact.getFirstName() );			
		newFlatContact.setContactMiddlename( currentContact.getMiddleName() );
		newFlatContact.setContactLastname( currentContact.getLastName() );
		
		// Department and profession always go to the business dataset, whatever the mappings say.
		newFlatContact.setContactBusinessdatasetDepartment(currentContact.getDepartment());
		newFlatContact.setContactBusinessdatasetPosition(currentContact.getProfession());
		
		newFlatContact.setContactCompany( currentContact.getCompanyName() );									
		newFlatContact.setContactInitials( currentContact.getInitials() );								
		newFlatContact.setContactTitleAftername( currentContact.getSuffix() );							
		newFlatContact.setContactGender( currentContact.getGender() );									
		newFlatContact.setContactLanguage( currentContact.getLanguage() );		
		newFlatContact.setContactBirthday( currentContact.getBirthday() );										
		
		// Mappings are applied in list order; if two mappings target the same flat attribute, the
		// later one overwrites the earlier one.
		for (int i = 0; i < mappingAttrData.size(); i++){
			currentMapping = (DO_AttrMapping) mappingAttrData.get(i);
			
			daishoSideAttributeId = currentMapping.getEntryLocalAttrId();
			outlookSideAttributeId = currentMapping.getEntryForeignAttrId(); 
			
			// Stays null when no flat attribute has the mapping's local id, and a switch on a null
			// enum throws a NullPointerException, so every local id in the list must match a
			// DO_Contact_Flat attribute.
			DO_Contact_Flat.E_DO_Contact_Flat_Attr flatAttr = null;
			
			// Linear search by id; the first attribute with an equal id wins.
			for (DO_Contact_Flat.E_DO_Contact_Flat_Attr attr : DO_Contact_Flat.E_DO_Contact_Flat_Attr.values()) {
				if (attr.id == daishoSideAttributeId) {
					flatAttr = attr;
					break;
				}
			}
			
			// Each case copies a value only when the foreign id equals one specific source
			// attribute. For example, a mapping with the BUSINESS_FAX local id and any foreign id
			// other than BUSINESS_FAX_NUMBER is skipped without any effect.
			switch (flatAttr) {
				case CONTACT_BUSINESSDATASET_TELEPHONE_1:	// Belongs to the business dataset of a contact
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_TELEPHONE_NUMBER.id )
						newFlatContact.setContactBusinessdatasetTelephone1( currentContact.getBusinessTelephoneNumber() );
					break;
				case CONTACT_BUSINESSDATASET_TELEPHONE_2:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS2_TELEPHONE_NUMBER.id )
						newFlatContact.setContactBusinessdatasetTelephone2( currentContact.getBusiness2TelephoneNumber() );
					break;
				case CONTACT_BUSINESSDATASET_TELEPHONE_3:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.PRIMARY_TELEPHONE_NUMBER.id )
						newFlatContact.setContactBusinessdatasetTelephone3( currentContact.getPrimaryTelephoneNumber() );
					break;
				case CONTACT_BUSINESSDATASET_FAX:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_FAX_NUMBER.id )
						newFlatContact.setContactBusinessdatasetFax( currentContact.getBusinessFaxNumber() );
					break;
				case CONTACT_BUSINESSDATASET_EMAIL:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.EMAIL_1_ADDRESS.id )
						newFlatContact.setContactBusinessdatasetEmail( currentContact.getEmail1Address() );
					break;
				case CONTACT_BUSINESSDATASET_WEBPAGE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_HOMEPAGE.id )
						newFlatContact.setContactBusinessdatasetWebpage( currentContact.getBusinessHomePage() );
					break;
				case CONTACT_BUSINESSDATASET_STREET:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_STREET.id )
						newFlatContact.setContactBusinessdatasetAddressStreet( currentContact.getBusinessAddressStreet() );
					break;
				case CONTACT_BUSINESSDATASET_ZIPCODE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_POSTAL_CODE.id )
						newFlatContact.setContactBusinessdatasetAddressZipcode( currentContact.getBusinessAddressPostalCode() );
					break;
				case CONTACT_BUSINESSDATASET_CITY:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_CITY.id )
						newFlatContact.setContactBusinessdatasetAddressCity( currentContact.getBusinessAddressCity() );
					break;
				case CONTACT_BUSINESSDATASET_STATE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_STATE.id )
						newFlatContact.setContactBusinessdatasetAddressState( currentContact.getBusinessAddressState() );
					break;
				case CONTACT_BUSINESSDATASET_COUNTRY:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_COUNTRY.id )
						newFlatContact.setContactBusinessdatasetAddressCountry( currentContact.getBusinessAddressCountry() );
					break;
				case CONTACT_PRIVATEDATASET_TELEPHONE_1:		// Belongs to the private dataset of a contact
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_TELEPHONE_NUMBER.id )
						newFlatContact.setContactPrivatedatasetTelephone1( currentContact.getHomeTelephoneNumber() );
					break;
				case CONTACT_PRIVATEDATASET_TELEPHONE_3:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.CAR_TELEPHONE_NUMBER.id )
						newFlatContact.setContactPrivatedatasetTelephone3( currentContact.getCarTelephoneNumber() );
					break;
				case CONTACT_PRIVATEDATASET_TELEPHONE_4:				
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.CALLBACK_TELEPHONE_NUMBER.id )
						newFlatContact.setContactPrivatedatasetTelephone4( currentContact.getCallbackTelephoneNumber() );
					break;
				case CONTACT_PRIVATEDATASET_FAX:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_FAX_NUMBER.id )
						newFlatContact.setContactPrivatedatasetFax( currentContact.getHomeFaxNumber() );
					break;					
				case CONTACT_PRIVATEDATASET_MOBILE:
					// The single mobile number from the source contact fills both the private and
					// the business mobile, so it later yields one mobile telephone in each
					// dataset.
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.MOBILE_TELEPHONE_NUMBER.id ) {
						newFlatContact.setContactPrivatedatasetMobile( currentContact.getMobileTelephoneNumber() );
						newFlatContact.setContactBusinessdatasetMobile( currentContact.getMobileTelephoneNumber() );
					}
					break;
				case CONTACT_PRIVATEDATASET_EMAIL_1:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.EMAIL_2_ADDRESS.id )
						newFlatContact.setContactPrivatedatasetEmail1( currentContact.getEmail2Address() );	
					break;
				case CONTACT_PRIVATEDATASET_EMAIL_2:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.EMAIL_3_ADDRESS.id )
						newFlatContact.setContactPrivatedatasetEmail2( currentContact.getEmail3Address() );
					break;
				case CONTACT_PRIVATEDATASET_WEBPAGE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.PERSONAL_HOME_PAGE.id )
						newFlatContact.setContactPrivatedatasetWebpage( currentContact.getPersonalHomePage() );
					break;
				case CONTACT_PRIVATEDATASET_STREET:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_ADDRESS_STREET.id )
						newFlatContact.setContactPrivatedatasetAddressStreet( currentContact.getHomeAddressStreet() );
					break;
				case CONTACT_PRIVATEDATASET_ZIPCODE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_ADDRESS_POSTAL_CODE.id )
						newFlatContact.setContactPrivatedatasetAddressZipcode( currentContact.getHomeAddressPostalCode() );
					break;
				case CONTACT_PRIVATEDATASET_CITY:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_ADDRESS_CITY.id )
						newFlatContact.setContactPrivatedatasetAddressCity( currentContact.getHomeAddressCity() );
					break;
				case CONTACT_PRIVATEDATASET_STATE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_ADDRESS_STATE.id )
						newFlatContact.setContactPrivatedatasetAddressState( currentContact.getHomeAddressState() );
					break;
				case CONTACT_PRIVATEDATASET_COUNTRY:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.HOME_ADDRESS_COUNTRY.id )
						newFlatContact.setContactPrivatedatasetAddressCountry( currentContact.getHomeAddressCountry() );
					break;
				case CONTACT_NEWDATASET_TELEPHONE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_TELEPHONE_NUMBER.id )
						newFlatContact.setContactNewDatasetTelephone( currentContact.getOtherTelephoneNumber() );
					break;
				case CONTACT_NEWDATASET_FAX:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_FAX_NUMBER.id )
						newFlatContact.setContactNewdatasetFax( currentContact.getOtherFaxNumber() );
					break;
				case CONTACT_NEWDATASET_WEBPAGE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.WEBPAGE.id )
						newFlatContact.setContactNewdatasetWebpage( currentContact.getWebPage() );
					break;
				case CONTACT_NEWDATASET_ADDRESS_STREET:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_ADDRESS_STREET.id )
						newFlatContact.setContactNewdatasetAddressStreet( currentContact.getOtherAddressStreet() );
					break;
				case CONTACT_NEWDATASET_ADDRESS_ZIPCODE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_ADDRESS_POSTAL_CODE.id )
						newFlatContact.setContactNewdatasetAddressZipcode( currentContact.getOtherAddressPostalCode() );
					break;
				case CONTACT_NEWDATASET_ADDRESS_CITY:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_ADDRESS_CITY.id )
						newFlatContact.setContactNewdatasetAddressCity( currentContact.getOtherAddressCity() );
					break;
				case CONTACT_NEWDATASET_ADDRESS_STATE:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_ADDRESS_STATE.id )
						newFlatContact.setContactNewdatasetAddressState( currentContact.getOtherAddressState() );
					break;
				case CONTACT_NEWDATASET_ADDRESS_COUNTRY:
					if ( outlookSideAttributeId == Daisho_OutlookContact.E_DaishoOutlookContactAttr.OTHER_ADDRESS_COUNTRY.id )
						newFlatContact.setContactNewdatasetAddressCountry( currentContact.getOtherAddressCountry() );
					break;
			// Flat attributes without a case here are ignored.
			default:
				break;
			}				
		}
		
		// Store the flattened contact in the Daisho framework
				
		mapFlatContactWithContactAndStore (newFlatContact);
		
		// Create a mapping between the new contact and the remote Outlook entry
		DO_ObjMappingExternal objMappingExt = DO_ObjMappingExternal_Type.getInstance().createNewObj();
	
		// The mapping record carries the object type, the remote system and the remote entry id;
		// it is appended after all the contact objects.
		objMappingExt.setEntryLocalObjType(DO_DaishoObjectType.E_DaishoObjType.CONTACT.id);
		objMappingExt.setDaishoRemoteSystem(externalSystem);
		objMappingExt.setEntryRemotePrimaryId(currentContact.getEntryId());
		
		// The source's java.util.Date becomes a GregorianCalendar for the mapping;
		// getLastModificationDate must be non-null or getTime throws.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTimeInMillis(currentContact.getLastModificationDate().getTime());
		objMappingExt.setEntryLastModificationDate(gregorianCalendar);
		
		objectsToStore.add(objMappingExt);
	}
	
	/**
	 * Builds the contact, then each dataset followed by its telephones, websites and emails,
	 * appending each object to objectsToStore as it is completed.
	 */
	private void mapFlatContactWithContactAndStore(DO_Contact_Flat newFlatContact) {
		
		// ---------------------- Process global contact level ----------------------------------
		
		newTempContact = DO_Contact_Type.getInstance().createNewObj();
		
		// The flat contact's initials value is stored in the title-before-name field.
		newTempContact.setTitleBeforeName(newFlatContact.getContactInitials());
		newTempContact.setFirstName(newFlatContact.getContactFirstname());
		newTempContact.setMiddleName(newFlatContact.getContactMiddlename());
		newTempContact.setLastName(newFlatContact.getContactLastname());
		
		Date birthdate1 = newFlatContact.getContactBirthday();
		// A birthday is optional; when it is present it is converted to java.sql.Date and also
		// flagged for display in the calendar, and otherwise both fields stay untouched.
		if (birthdate1 != null) {
			java.sql.Date birthdate = new java.sql.Date(birthdate1.getTime());
			newTempContact.setBirthDate(birthdate);
			newTempContact.setShowBirthDateInCal(true);
		}
		
		// The contact is created first so that its primary key is available for the CONTACT
		// foreign key of each dataset.
		objectsToStore.add(newTempContact);
		
		// ---------------------- Prepare business dataset of contact  ----------------------
		
		getNewBusinessDataset(newTempContact);
		
		// Company, department and position apply only to the business dataset; the other datasets
		// carry just an address.
		daishoBusinessDataset.setCompany(newFlatContact.getContactCompany());
		daishoBusinessDataset.setDepartment(newFlatContact.getContactBusinessdatasetDepartment());
		daishoBusinessDataset.setPosition(newFlatContact.getContactBusinessdatasetPosition());
		daishoBusinessDataset.setResidentialAddress(newFlatContact.getContactBusinessdatasetAddressStreet());
		daishoBusinessDataset.setResidentialState(newFlatContact.getContactBusinessdatasetAddressState());
		daishoBusinessDataset.setResidentialZipcode(newFlatContact.getContactBusinessdatasetAddressZipcode());
		daishoBusinessDataset.setResidentialCity(newFlatContact.getContactBusinessdatasetAddressCity());
		
		// countriesList is loaded inside getNewBusinessDataset just above, so the business dataset
		// has to be prepared before this first lookup; the country name must be non-null because
		// getCountryCode lowercases it.
		String countryCode = getCountryCode(countriesList, newFlatContact.getContactBusinessdatasetAddressCountry());	
		// An empty result means no match: the owner's country is used instead, and when that is
		// empty too the residential country stays unset.
		if (!countryCode.equals("")) {
			daishoBusinessDataset.setResidentialCountry(countryCode);
		}
		else if (!ownerCountry.equals("")){
			daishoBusinessDataset.setResidentialCountry(ownerCountry);
		}
				
		objectsToStore.add(daishoBusinessDataset);
		
		// Type codes are 1 for telephone, 2 for mobile and 3 for fax. Call order decides the
		// default: if telephone 1 is empty and telephone 2 is "555", then telephone 2 becomes the
		// business default and telephone 3 does not.
		checkTelephone(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetTelephone1(), 1);
		checkTelephone(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetTelephone2(), 1);
		checkTelephone(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetTelephone3(), 1);
		checkTelephone(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetFax(), 3);
		// This value only exists when the private mobile mapping was applied, because that case
		// writes both mobiles.
		checkTelephone(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetMobile(), 2);
		
		checkWebsite(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetWebpage());
		
		checkEmail(daishoBusinessDataset, newFlatContact.getContactBusinessdatasetEmail());
		
		// ---------------------- Prepare private dataset of contact	----------------------
		
		getNewPrivateDataset(newTempContact);
		
		// The private dataset gets only address fields; company data stays on the business
		// dataset.
		daishoPrivateDataset.setResidentialAddress(newFlatContact.getContactPrivatedatasetAddressStreet());
		daishoPrivateDataset.setResidentialState(newFlatContact.getContactPrivatedatasetAddressState());
		daishoPrivateDataset.setResidentialZipcode(newFlatContact.getContactPrivatedatasetAddressZipcode());
		daishoPrivateDataset.setResidentialCity(newFlatContact.getContactPrivatedatasetAddressCity());

		countryCode = getCountryCode(countriesList, newFlatContact.getContactPrivatedatasetAddressCountry());	
		if (!countryCode.equals("")) {
			daishoPrivateDataset.setResidentialCountry(countryCode);
		}
		else if (!ownerCountry.equals("")){
			daishoPrivateDataset.setResidentialCountry(ownerCountry);
		}
		
		objectsToStore.add(daishoPrivateDataset);
		
		// Empty or null numbers are skipped inside checkTelephone, so unmapped slots create no
		// telephone objects.
		checkTelephone(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetTelephone1(), 1);
		checkTelephone(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetTelephone2(), 1);
		checkTelephone(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetTelephone3(), 1);
		checkTelephone(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetTelephone4(), 1);
		checkTelephone(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetFax(), 3);
		checkTelephone(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetMobile(), 2);
		
		checkWebsite(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetWebpage());
		
		// Email 1 is checked first, so when both are present email 1 becomes the private default.
		checkEmail(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetEmail1());
		checkEmail(daishoPrivateDataset, newFlatContact.getContactPrivatedatasetEmail2());		

		// ---------------------- Prepare third dataset of contact if needed	----------------------			

		if (!newFlatContact.getContactNewdatasetFax().equals("") || !newFlatContact.getContactNewDatasetTelephone().equals("") || !newFlatContact.getContactNewdatasetWebpage().equals("")) {
			
			// The third dataset is held in a local variable rather than a field because nothing
			// after this block needs it.
			DO_Dataset daishoNewDataset = getNewDataset(newTempContact);
			
			daishoNewDataset.setResidentialAddress(newFlatContact.getContactNewdatasetAddressStreet());
			daishoNewDataset.setResidentialState(newFlatContact.getContactNewdatasetAddressState());
			daishoNewDataset.setResidentialZipcode(newFlatContact.getContactNewdatasetAddressZipcode());
			daishoNewDataset.setResidentialCity(newFlatContact.getContactNewdatasetAddressCity());
			
			// The same country lookup and owner-country fallback as for the business and private
			// datasets.
			countryCode = getCountryCode(countriesList, newFlatContact.getContactNewdatasetAddressCountry());	
			if (!countryCode.equals("")) {
				daishoNewDataset.setResidentialCountry(countryCode);
			}
			else if (!ownerCountry.equals("")){
				daishoNewDataset.setResidentialCountry(ownerCountry);
			}
			
			objectsToStore.add(daishoNewDataset);
			
			// The third dataset carries the PRIVATE type code, so whether its numbers become
			// defaults depends on what isPrivate reports for it and on the private flags already
			// set.
			checkTelephone(daishoNewDataset, newFlatContact.getContactNewdatasetFax(), 3);
			checkTelephone(daishoNewDataset, newFlatContact.getContactNewDatasetTelephone(), 1);
			
			checkWebsite(daishoNewDataset, newFlatContact.getContactNewdatasetWebpage());
		}
	}

	/**
	 * Links the dataset to the contact through the contact's primary key, gives it the BUSINESS
	 * type code and a name from the message bundle, and marks it as the default with a residential
	 * address.
	 */
	private void getNewBusinessDataset(DO_Contact daishoContact) {
		// PREPARE DEFAULT buisness dataset 
		daishoBusinessDataset = DO_Dataset_Type.getInstance().createNewObj();			
		((DA_ForeignKey) daishoBusinessDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT)).set(daishoContact.getPrimaryKey());
		((DA_Int) daishoBusinessDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE)).set( E_Contact_Dataset_Type.BUSINESS.code() );
		((DA_String) daishoBusinessDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.NAME)).set(Messages.getString("Contact_MappingFunctions.9")); //$NON-NLS-1$
		((DA_Boolean) daishoBusinessDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT)).set(true);
		((DA_Boolean) daishoBusinessDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.HAS_RESIDENTIAL)).set(true);
		
		// The countries codes table is fetched once from the RES_COUNTRY attribute type and kept
		// for all later contacts.
		if (countriesList == null){ 
			countriesList = ((DA_CodestableFixType) daishoBusinessDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY).getType()).getCodestable();	
		}
	}

	/**
	 * Same setup as the business dataset but with the PRIVATE type code and its own name key; it
	 * does not load the countries table.
	 */
	private void getNewPrivateDataset(DO_Contact daishoContact) {
		// PREPARE DEFAULT private dataset 
		daishoPrivateDataset = DO_Dataset_Type.getInstance().createNewObj();
		((DA_ForeignKey) daishoPrivateDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT)).set(daishoContact.getPrimaryKey());
		((DA_Int) daishoPrivateDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE)).set( E_Contact_Dataset_Type.PRIVATE.code() );
		((DA_String) daishoPrivateDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.NAME)).set(Messages.getString("Contact_MappingFunctions.10")); //$NON-NLS-1$
		((DA_Boolean) daishoPrivateDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT)).set(true);
	}

	/**
	 * Returns the dataset instead of storing it in a field; it carries the PRIVATE type code and
	 * is not marked as the default.
	 */
	private DO_Dataset getNewDataset(DO_Contact daishoContact) {
		// PREPARE another dataset 
		DO_Dataset daishoDataset = DO_Dataset_Type.getInstance().createNewObj();
		((DA_ForeignKey) daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT)).set(daishoContact.getPrimaryKey());
		((DA_Int) daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE)).set( E_Contact_Dataset_Type.PRIVATE.code() );
		((DA_String) daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.NAME)).set(Messages.getString("Contact_MappingFunctions.11")); //$NON-NLS-1$
		
		return daishoDataset;
	}

	/**
	 * Creates a telephone only for a non-null, non-empty number, and appends it to objectsToStore
	 * right away.
	 */
	private void checkTelephone(DO_Dataset associatedDataset, String phoneNumber, int type) {
		if (phoneNumber != null && !phoneNumber.equals("") ) {			 //$NON-NLS-1$
			DO_Telephone newTelephone = DO_Telephone_Type.getInstance().createNewObj();
			newTelephone.setDaishoDataset(associatedDataset);
			newTelephone.setTelephoneType(type);
			// The raw number is kept as the personal format and is also split into detail fields
			// by parseIntoDetailPhoneFields.
			newTelephone.setPersonalFormat(phoneNumber);
			newTelephone.parseIntoDetailPhoneFields(phoneNumber);
			// Asking for the default flips a shared flag, so calling this for a number that is
			// never stored would still use up that dataset kind's default.
			newTelephone.setDefault(checkIfDefaultSelectionIsNeeded(associatedDataset, type));
			objectsToStore.add(newTelephone);
		}
	}

	/**
	 * Same pattern as checkTelephone, but a dataset's website default has no type code to choose
	 * from.
	 */
	private void checkWebsite(DO_Dataset associatedDataset, String website) {
		if (website != null && !website.equals("")){ //$NON-NLS-1$
			DO_Website newWebsite = DO_Website_Type.getInstance().createNewObj();
			newWebsite.setDaishoDataset(associatedDataset);
			newWebsite.setWebsiteAddress(website);
			newWebsite.setDefault(checkIfDefaultSelectionIsNeeded_Website(associatedDataset));
			objectsToStore.add(newWebsite);
		}
	}

	/**
	 * Same pattern for email addresses, with separate default flags.
	 */
	private void checkEmail(DO_Dataset associatedDataset, String email) {
		if (email != null && !email.equals("")){ //$NON-NLS-1$
			DO_Email newEmail = DO_Email_Type.getInstance().createNewObj();
			newEmail.setDaishoDataset(associatedDataset);
			newEmail.setEmailAddress(email);
			newEmail.setDefault(checkIfDefaultSelectionIsNeeded_Email(associatedDataset));
			objectsToStore.add(newEmail);
		}
	}
	
	/**
	 * Returns true for the first telephone, mobile or fax of a given kind in a business or private
	 * dataset and false after that. For example, business telephone 1 gets true and sets
	 * businessDatasetTelephone; business telephone 2 then gets false.
	 */
	private boolean checkIfDefaultSelectionIsNeeded(DO_Dataset associatedDataset, int type) {
		
		switch (type) {
		case 1:	// telephone
			if ( associatedDataset.isBusiness() ) {
				if (!businessDatasetTelephone) {
					businessDatasetTelephone = true;
					return true;	// The first phone number of the business contact has to be marked as default
				}
			}
			// This check is reached even after the business flag was already used, so a dataset
			// gets true here only if it also reports isPrivate.
			if ( associatedDataset.isPrivate() ){
				if (!privateDatasetTelephone) {
					privateDatasetTelephone = true;
					return true;	// Otherwise mark the first phone number of the private dataset as default
				}
			}
			break;
		case 2:	// mobile
			if ( associatedDataset.isBusiness() ) {
				if (!businessDatasetMobile) {
					businessDatasetMobile = true;
					return true;	// The first mobile number of the business contact has to be marked as default
				}
			}
			if ( associatedDataset.isPrivate() ){
				if (!privateDatasetMobile) {
					privateDatasetMobile = true;
					return true;	// Otherwise mark the first mobile number of the private dataset as default
				}
			}
			break;
		case 3:	// fax
			if ( associatedDataset.isBusiness() ) {
				if (!businessDatasetFax) {
					businessDatasetFax = true;
					return true;	// The first fax number of the business contact has to be marked as default
				}
			}
			if ( associatedDataset.isPrivate() ) {
				if (!privateDatasetFax) {
					privateDatasetFax = true;
					return true;	// The first fax number of the private contact has to be marked as default
				}
			}
			break;
		}
		// Any type code other than 1, 2 or 3 never becomes a default.
		return false;
	}

	/**
	 * First website per dataset kind gets true; the flags are shared across datasets of the same
	 * kind until they are reset.
	 */
	private boolean checkIfDefaultSelectionIsNeeded_Website(DO_Dataset associatedDataset) {
		if ( associatedDataset.isBusiness() ) {
			if (!businessDatasetWebsite) {
				businessDatasetWebsite = true;
				return true;	// The first website of the business contact has to be marked as default
			}
		}
		if (associatedDataset.isPrivate()) {
			if (!privateDatasetWebsite) {
				privateDatasetWebsite = true;
				return true;	// Otherwise mark the first website of the private dataset as default
			}
		}
		return false;
	}
	/**
	 * Same rule as for websites, applied with the email flags.
	 */
	private boolean checkIfDefaultSelectionIsNeeded_Email(DO_Dataset associatedDataset) {
		if ( associatedDataset.isBusiness() ) {
			if (!businessDatasetEmail) {
				businessDatasetEmail = true;
				return true;	// The first email-address of the business contact has to be marked as default
			}
		}
		if (associatedDataset.isPrivate()) {
			if (!privateDatasetEmail) {
				privateDatasetEmail = true;
				return true;	// Otherwise mark the first email-address of the private dataset as default
			}
		}
		return false;
	}
	
	/**
	 * Public so that callers can clear the defaults between contacts; without a reset, only the
	 * first contact mapped by this instance gets default telephones, websites and emails.
	 */
	public void initializeBooleansOfDefaults() {
		businessDatasetTelephone 	= false;
		businessDatasetMobile 		= false;
		businessDatasetFax 			= false;
		businessDatasetEmail 		= false;
		businessDatasetWebsite 		= false;
		
		privateDatasetTelephone 	= false;
		privateDatasetMobile 		= false;
		privateDatasetFax 			= false;
		privateDatasetEmail 		= false;
		privateDatasetWebsite 		= false;
	}
	
	/**
	 * Case-insensitive lookup of a country name against the decode texts of the codes table;
	 * "germany" matches a decode of "Germany" and returns that entry's code. countriesList must
	 * already be loaded.
	 */
	private String getCountryCode(List<CT_Entry> countriesList, String countryName) {
		String ret="";
		
		// The first matching entry wins, so when decode texts are duplicated the earlier code is
		// returned.
		for (int i=0;i<countriesList.size();i++) {
			String currentCountry = countriesList.get(i).getDecode();
			// Case insensitive check
			if (countryName.toLowerCase().equals(currentCountry.toLowerCase())) {
				// the country has been found, so copy the country code
				return countriesList.get(i).getCode();			
			}
		}		
		// An empty string signals that nothing was found, and the callers test for exactly that
		// before falling back to ownerCountry.
		return ret;
	}
	
}

package com.miberex.daisho.mail.contacts.data_import.logic;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FunctionalFilterExpr;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DH_Telephone_Handler;
import com.miberex.daisho.core.business.obj.DH_Website_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.mail.interfaces.E_ConflictDatatypes;
import com.miberex.daisho.mail.obj.Contact_ConflictingEntry;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;
import com.miberex.daisho.mail.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * THe task of this class is to collect all conflicts between Daisho-System and
 * Outlook-Contact data
 */
public class Contact_ConflictingEntries {
		
	Logger log = Logger.getLogger( Contact_ConflictingEntries.class );	


	// This is the contact, which makes the conflict
	private Daisho_OutlookContact currentContact;
	// The contact found in the Daisho-system
	private DO_Contact daishoContact;
	
	/**
	 * Constructor
	 * 
	 * @param currentContact
	 * @param daishoContact
	 */
	public Contact_ConflictingEntries(Daisho_OutlookContact currentContact,
			DO_Contact daishoContact) {

		this.currentContact = currentContact;
		this.daishoContact = daishoContact;
	}

	// Escapes single quotes so the value can be embedded in an SQL string literal
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged. When concatenated into the filter, it would appear as the
		// text "null" inside the literal.
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * This function checks, if the company name of the current outlook contact matches
	 * the company name of the Daisho-contact
	 * 
	 * If the function returns null, no conflict exists. If there is a conflict,
	 * it wraps all data needed into an
	 * Contact_ConflictingEntry-object and returns it.
	 * 
	 * @return Contact_ConflictingEntry - Object, containing conflicting entries
	 */
	public Contact_ConflictingEntry checkCompanyName() {

		// A null result, not an empty object, means the names are equal and there is no conflict.
		Contact_ConflictingEntry ret = null;

		// Compare the company names of both contacts.
		if (!this.currentContact.getCompanyName().equals(
				this.daishoContact.getCompany())) {

			// If there is a conflict, create the structures containing ALL
			// entities involved in the conflict. 4 entities.
			List<DO_DaishoObject> tempList = new ArrayList<DO_DaishoObject>(1);

			// First fill the contact-List. It contains objects, which have conflicting names
			tempList.add(this.daishoContact);

			// Now prepare the conflicting object. Incorporate all data needed to resolve the conflicts later.
			ret = new Contact_ConflictingEntry(E_ConflictDatatypes.COMPANY_NAME
					.getCode(), this.currentContact.getCompanyName(), tempList,
					this.daishoContact, this.currentContact);
		}

		return ret;
	}
	
	/**
	 * This function checks, if all emails of the curren outlook contact have already been 
	 * imported in the daisho-system. If some of them haven't been imported so far, 
	 * then create a conflicting entries object.
	 * 
	 * This function checks the following matching case:
	 * 
	 * 
	 * A) exact match - no conflict	
	 * A.1)   Outlook_contact.getEmail == Daisho_org.getDBrecord.getEmail
	 * A.2)   AND (Datasets involved are properly tagged)
	 * 
	 * AND
	 * 
	 * B) No exact match - Outlook != Daisho
	 * B.1)  NOT
	 * B.1a)    Outlook_contact.getEmail == Daisho_org.getDBrecord.getEmail
	 * B.1b)    AND (Datasets involved are properly tagged)
	 * 
	 * =>CONFLICT
	 * 
	 * @return List of Contact_ConflictingEntry - The list contains all objects, which have conflicting emails. List might be empty, if no conflicts exist. 
	 */
	public List<Contact_ConflictingEntry> checkEmails() {

		// The result is never null. It is empty when the contact has no addresses or when every
		// address already exists.
		List<Contact_ConflictingEntry> ret = new ArrayList<Contact_ConflictingEntry>(0);

		// First extract all emails from the current contact
		List<String> outlookEmails = new ArrayList<String>(3);
		// Each getter is dereferenced directly, so an address field must be an empty string and
		// never null. A null value throws NullPointerException here.
		if (!this.currentContact.getEmail1Address().equals("")){
			outlookEmails.add(this.currentContact.getEmail1Address());
		}	
		// Duplicate addresses across the three slots are not merged. If two slots hold the same
		// address, that address is checked twice and can yield two conflict entries.
		if (!this.currentContact.getEmail2Address().equals("")){
			outlookEmails.add(this.currentContact.getEmail2Address());
		}	
		if (!this.currentContact.getEmail3Address().equals("")){
			outlookEmails.add(this.currentContact.getEmail3Address());
		}	
		
		// Do the work only, if emails exist in the outlook-contact
		if (outlookEmails.size() > 0) {

			// The datasets are fetched only when there is at least one address, so contacts with
			// no emails skip the database entirely.
			List<DO_Dataset> daishoContactDatasets = this.daishoContact.getAllDatasets();
			
			// Create the OR-joined filter for filtering the emails for the datasets involved. This filter is independent from the current outlookEmail, so it can be reused i the loop.
			// First create the filters
			BLeafFilter filter1 = new BLeafFilter(
					DO_Email_Type
							.getInstance()
							.getAttrType(
									DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(0).getPrimaryKey());

			FilterExpr filterDatasets = filter1;
			
			// Starts at 1 because dataset 0 is the seed filter. Each pass wraps the previous
			// expression, so three datasets give ((d0 OR d1) OR d2), which is a left-nested chain
			// of ORs.
			for (int i = 1; i < daishoContactDatasets.size(); i++){

				BLeafFilter newFilter = new BLeafFilter(
					DO_Email_Type
							.getInstance()
							.getAttrType(
									DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(i).getPrimaryKey());
				
				filterDatasets = new FilterComposition(filterDatasets, E_LogOp.OR, newFilter);
			}
			
			// For each email from Outlook, create Conflict-Objects, if not yet in the system.
			for (int i = 0; i < outlookEmails.size(); i++){
				
				// Search for exact match of the datasets AND the email-address
				BLeafFilter emailFilter = new BLeafFilter(
						DO_Email_Type
								.getInstance()
								.getAttrType(
										DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()),
						E_FilterOp.EQ, outlookEmails.get(i));
				
				// The dataset ORs sit in their own sub-expression, so the email equality is ANDed
				// with the whole OR group and not only with its last member.
				FilterExpr finalFilter = new FilterComposition(emailFilter, E_LogOp.AND, filterDatasets);
				
				// Handler instances are singletons, so fetching the handler inside the loop costs
				// nothing extra.
				DH_EmailAddress_Handler emailHandler = DH_EmailAddress_Handler.getInstance();
				List<DO_DaishoObject> matchingEmails = new ArrayList<DO_DaishoObject>(0);

				// A failed query is only printed, and the list stays empty. An empty list is then
				// read as "no match", so a database error still produces a conflict entry.
				try {
					matchingEmails = emailHandler.getAll(DO_Email_Type.getInstance(),
							finalFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Search only for the emails in any of the datasets, but not equal the 
				// given outlook-email.
				if (matchingEmails.size() == 0){
					
					// There are emails in the data sets, but emails don't match the outlook email. -> CONFLICT!
					emailFilter = new BLeafFilter(
							DO_Email_Type
									.getInstance()
									.getAttrType(
											DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID()),
							E_FilterOp.NE, outlookEmails.get(i));
					
					// Reuses the same dataset group with NE, so the entry lists every other email
					// in those datasets. These are the candidates the resolver may replace or
					// keep.
					finalFilter = new FilterComposition(emailFilter, E_LogOp.AND, filterDatasets);

					List<DO_DaishoObject> conflictingEmails = new ArrayList<DO_DaishoObject>(0);

					try {
						conflictingEmails = emailHandler.getAll(DO_Email_Type.getInstance(),
								finalFilter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Create a conflict-object for the resolver to work on. All data are needed to resolve the conflict.
					Contact_ConflictingEntry conflictingEntry = new Contact_ConflictingEntry(E_ConflictDatatypes.EMAIL.getCode(), outlookEmails.get(i),
							conflictingEmails, this.daishoContact, this.currentContact);
					
					ret.add(conflictingEntry);
					
				}	
			}
			

			return ret;
		}

		// =>currentContact has no email
		return ret;
	}
	
	/**
	 * This function checks, if all websites of the current outlook contact have already been 
	 * imported in the daisho-system. If some of them haven't been imported so far, 
	 * then create a conflicting entries object.
	 * 
	 * This function checks the following matching case:
	 * 
	 * 
	 * A) exact match - no conflict	
	 * A.1)   Outlook_contact.getWebsite == Daisho_org.getDBrecord.getWebsite
	 * A.2)   AND (Datasets involved are properly tagged)
	 * 
	 * AND
	 * 
	 * B) No exact match - Outlook != Daisho
	 * B.1)  NOT 
	 * B.1a)    Outlook_contact.getWebsite == Daisho_org.getDBrecord.getWebsite
	 * B.1b)    AND (Datasets involved are properly tagged)
	 * 
	 * =>CONFLICT
	 * 
	 * If outlook has a webpage, which is NOT in daisho-data-set, then CONFLICT.
	 * 
	 * 
	 * @return List of Contact_ConflictingEntry - The list contains all objects, which have conflicting websites. List might be empty, if no conflicts exist. 
	 */
	public List<Contact_ConflictingEntry> checkWebsites() {

		List<Contact_ConflictingEntry> ret = new ArrayList<Contact_ConflictingEntry>(0);

		// First extract all website-addresses from the current contact
		List<String> outlookWebsites = new ArrayList<String>(2);
		// Both homepage getters must return a non-null string. Equal business and personal pages
		// are both checked, which can produce duplicate entries.
		if (!this.currentContact.getBusinessHomePage().equals("")){
			outlookWebsites.add(this.currentContact.getBusinessHomePage());
		}	
		if (!this.currentContact.getPersonalHomePage().equals("")){
			outlookWebsites.add(this.currentContact.getPersonalHomePage());
		}
		
		// Do the work only, if webaddresses exist in the outlook-contact
		if (outlookWebsites.size() > 0) {

			List<DO_Dataset> daishoContactDatasets = this.daishoContact.getAllDatasets();
			
			// Create the OR-joined filter for filtering the webpages for the datasets involved. This filter is independent from the current outlookWebsite, so it can be reused i the loop.
			// First create the filters
			BLeafFilter filter1 = new BLeafFilter(
					DO_Website_Type
							.getInstance()
							.getAttrType(
									DO_Website_Type.E_DaishoWebsiteAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(0).getPrimaryKey());

			FilterExpr filterDatasets = filter1;
			
			for (int i = 1; i < daishoContactDatasets.size(); i++){

				BLeafFilter newFilter = new BLeafFilter(
					DO_Website_Type
							.getInstance()
							.getAttrType(
									DO_Website_Type.E_DaishoWebsiteAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(i).getPrimaryKey());
				
				filterDatasets = new FilterComposition(filterDatasets, E_LogOp.OR, newFilter);
			}
			
			// For each website from Outlook, create Conflict-Objects, if not yet in the system.
			for (int i = 0; i < outlookWebsites.size(); i++){
				
				// Search for exact match of the datasets AND the website-address
				BLeafFilter websiteFilter = new BLeafFilter(
						DO_Website_Type
								.getInstance()
								.getAttrType(
										DO_Website_Type.E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID()),
						E_FilterOp.EQ, outlookWebsites.get(i));
				
				FilterExpr finalFilter = new FilterComposition(websiteFilter, E_LogOp.AND, filterDatasets);
				
				// Same shape as the email check: an exact equality match on the address, ANDed
				// with the group of contact datasets.
				DH_Website_Handler websiteHandler = DH_Website_Handler.getInstance();
				List<DO_DaishoObject> matchingWebsites = new ArrayList<DO_DaishoObject>(0);

				try {
					matchingWebsites = websiteHandler.getAll(DO_Website_Type.getInstance(),
							finalFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Search only for the websites in any of the datasets, but not equal the 
				// given outlook-website.
				if (matchingWebsites.size() == 0){
					
					// There are websites in the data sets, but they don't match the outlook website. -> CONFLICT!
					websiteFilter = new BLeafFilter(
							DO_Website_Type
									.getInstance()
									.getAttrType(
											DO_Website_Type.E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID()),
							E_FilterOp.NE, outlookWebsites.get(i));
					
					finalFilter = new FilterComposition(websiteFilter, E_LogOp.AND, filterDatasets);

					List<DO_DaishoObject> conflictingWebsites = new ArrayList<DO_DaishoObject>(0);

					// A query failure leaves the list empty. The entry is still added, so the
					// resolver sees no existing websites for that address.
					try {
						conflictingWebsites = websiteHandler.getAll(DO_Website_Type.getInstance(),
								finalFilter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Create a conflict-object for the resolver to work on. All data are needed to resolve the conflict.
					Contact_ConflictingEntry conflictingEntry = new Contact_ConflictingEntry(E_ConflictDatatypes.WEBSITE.getCode(), outlookWebsites.get(i),
							conflictingWebsites, this.daishoContact, this.currentContact);
					
					ret.add(conflictingEntry);	
				}	
			}
			

			return ret;
		}

		// =>currentContact has no websites
		return ret;
	}
	
	
	/**
	 * This function checks, if all tepephones of the current outlook contact have already been 
	 * imported in the daisho-system. If some of them haven't been imported so far, 
	 * then create a conflicting entries object.
	 * 
	 * This function checks the following matching case:
	 * 
	 * 
	 * A) exact match - no conflict	
	 * A.1)   Outlook_contact.getTelephone == Daisho_org.getDBrecord.getTelephone
	 * A.2)   AND (Datasets involved are properly tagged)
	 * 
	 * AND
	 * 
	 * B) No exact match - Outlook != Daisho
	 * B.1)  NOT 
	 * B.1a)    Outlook_contact.getTelephone == Daisho_org.getDBrecord.getTelephone
	 * B.1b)    AND (Datasets involved are properly tagged)
	 * 
	 * =>CONFLICT
	 * 
	 * If outlook has a telephone, which is NOT in daisho-data-set, then CONFLICT.
	 * 
	 * 
	 * @return List of Contact_ConflictingEntry - The list contains all objects, which have conflicting telephones. List might be empty, if no conflicts exist. 
	 */
	public List<Contact_ConflictingEntry> checkTelephones() {

		List<Contact_ConflictingEntry> ret = new ArrayList<Contact_ConflictingEntry>(0);

		// First extract all telephone-addresses from the current contact
		List<String> outlookTelephones = new ArrayList<String>(8);
		// The order of these eight slots decides the order of the conflict entries in the result.
		// Every getter must be non-null.
		if (!this.currentContact.getBusiness2TelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getBusiness2TelephoneNumber());
		}	
		if (!this.currentContact.getBusinessTelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getBusinessTelephoneNumber());
		}
		if (!this.currentContact.getCallbackTelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getCallbackTelephoneNumber());
		}
		if (!this.currentContact.getCarTelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getCarTelephoneNumber());
		}	
		if (!this.currentContact.getHome2TelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getHome2TelephoneNumber());
		}
		if (!this.currentContact.getHomeTelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getHomeTelephoneNumber());
		}
		if (!this.currentContact.getOtherTelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getOtherTelephoneNumber());
		}
		if (!this.currentContact.getPrimaryTelephoneNumber().equals("")){
			outlookTelephones.add(this.currentContact.getPrimaryTelephoneNumber());
		}
		
		
		// Do the work only, if telephones exist in the outlook-contact
		if (outlookTelephones.size() > 0) {

			List<DO_Dataset> daishoContactDatasets = this.daishoContact.getAllDatasets();
			
			// Create the OR-joined filter for filtering the telephones for the datasets involved. This filter is independent from the current outlookTelephone, so it can be reused i the loop.
			// First create the filters
			BLeafFilter filter1 = new BLeafFilter(
					DO_Telephone_Type
							.getInstance()
							.getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(0).getPrimaryKey());

			FilterExpr filterDatasets = filter1;
			
			for (int i = 1; i < daishoContactDatasets.size(); i++){

				BLeafFilter newFilter = new BLeafFilter(
					DO_Telephone_Type
							.getInstance()
							.getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()),
						
							E_FilterOp.EQ, daishoContactDatasets.get(i).getPrimaryKey());
				
				filterDatasets = new FilterComposition(filterDatasets, E_LogOp.OR, newFilter);
			}
			
			// Add also telephone_type=1 => type "PHONE"
			BLeafFilter telephoneTypeFilter = new BLeafFilter(
					DO_Telephone_Type
							.getInstance().getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID()),
							E_FilterOp.EQ, 1);
			
			// The type restriction is ANDed outside the dataset ORs. The result is (d0 OR d1 ...)
			// AND type=1, so phones from other types in the same datasets never match or conflict.
			FilterExpr filterWithDataSetTelType = new FilterComposition(filterDatasets, E_LogOp.AND, telephoneTypeFilter);
			
			// For each telephone from Outlook, create Conflict-Objects, if not yet in the system.
			for (int i = 0; i < outlookTelephones.size(); i++){
				
				// Search for exact match of the datasets AND the telephone-address
				FilterExpr telephoneFilter = new FunctionalFilterExpr( "O13_personal_format LIKE '%"+escapeSqlLiteral(PhoneUtils.getInstance().reformatTelephoneNumber(outlookTelephones.get(i)))+"'" );
				
				// Matching is a suffix match on the reformatted number. A stored value that only
				// ends with the Outlook number, for example one with an extra prefix, counts as
				// present. Wildcards '%' or '_' in the reformatted text also act as patterns.
				FilterExpr finalFilter = new FilterComposition(filterWithDataSetTelType, E_LogOp.AND, telephoneFilter);

				DH_Telephone_Handler telephoneHandler = DH_Telephone_Handler.getInstance();
				List<DO_DaishoObject> matchingTelephones = new ArrayList<DO_DaishoObject>(0);

				try {
					matchingTelephones = telephoneHandler.getAll(DO_Telephone_Type.getInstance(), finalFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Search only for the telephones in any of the datasets, but not equal the 
				// given outlook-telephone.
				if (matchingTelephones.size() == 0){
					
					// The NOT LIKE uses the same suffix pattern. It lists type-1 numbers in the
					// datasets that do not end with the Outlook number, and that list goes into
					// the conflict entry.
					telephoneFilter = new FunctionalFilterExpr( "O13_personal_format NOT LIKE '%"+escapeSqlLiteral(PhoneUtils.getInstance().reformatTelephoneNumber(outlookTelephones.get(i)))+"'" );
					finalFilter = new FilterComposition(filterWithDataSetTelType, E_LogOp.AND, telephoneFilter);
					List<DO_DaishoObject> conflictingTelephones = new ArrayList<DO_DaishoObject>(0);

					try {
						conflictingTelephones = telephoneHandler.getAll(DO_Telephone_Type.getInstance(), finalFilter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Create a conflict-object for the resolver to work on. All data are needed to resolve the conflict.
					Contact_ConflictingEntry conflictingEntry = new Contact_ConflictingEntry(E_ConflictDatatypes.TELEPHONE.getCode(), outlookTelephones.get(i),
							conflictingTelephones, this.daishoContact, this.currentContact);
					
					ret.add(conflictingEntry);	
				}	
			}
			

			return ret;
		}

		// =>currentContact has no telephones
		return ret;
	}
	
	
	/**
	 * This function checks, if all Faxes of the current outlook contact have already been 
	 * imported in the daisho-system. If some of them haven't been imported so far, 
	 * then create a conflicting entries object.
	 * 
	 * This function checks the following matching case:
	 * 
	 * 
	 * A) exact match - no conflict	
	 * A.1)   Outlook_contact.getFax == Daisho_org.getDBrecord.getFax
	 * A.2)   AND (Datasets involved are properly tagged)
	 * 
	 * AND
	 * 
	 * B) No exact match - Outlook != Daisho
	 * B.1)  NOT 
	 * B.1a)    Outlook_contact.getFax == Daisho_org.getDBrecord.getFax
	 * B.1b)    AND (Datasets involved are properly tagged)
	 * 
	 * =>CONFLICT
	 * 
	 * If outlook has a Fax, which is NOT in daisho-data-set, then CONFLICT.
	 * 
	 * 
	 * @return List of Contact_ConflictingEntry - The list contains all objects, which have conflicting Faxes. List might be empty, if no conflicts exist. 
	 */
	public List<Contact_ConflictingEntry> checkFax() {

		List<Contact_ConflictingEntry> ret = new ArrayList<Contact_ConflictingEntry>(0);

		// First extract all fax-addresses from the current contact
		List<String> outlookFax = new ArrayList<String>(3);
		// Fax getters follow the same rule as the others. They must be non-null, and duplicates
		// are not merged.
		if (!this.currentContact.getBusinessFaxNumber().equals("")){
			outlookFax.add(this.currentContact.getBusinessFaxNumber());
		}
		if (!this.currentContact.getHomeFaxNumber().equals("")){
			outlookFax.add(this.currentContact.getHomeFaxNumber());
		}
		if (!this.currentContact.getOtherFaxNumber().equals("")){
			outlookFax.add(this.currentContact.getOtherFaxNumber());
		}
		
		
		// Do the work only, if Faxes exist in the outlook-contact
		if (outlookFax.size() > 0) {

			List<DO_Dataset> daishoContactDatasets = this.daishoContact.getAllDatasets();
			
			// Create the OR-joined filter for filtering the Faxes for the datasets involved. This filter is independent from the current outlookFax, so it can be reused i the loop.
			// First create the filters
			BLeafFilter filter1 = new BLeafFilter(
					DO_Telephone_Type
							.getInstance()
							.getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(0).getPrimaryKey());

			FilterExpr filterDatasets = filter1;
			
			for (int i = 1; i < daishoContactDatasets.size(); i++){

				BLeafFilter newFilter = new BLeafFilter(
					DO_Telephone_Type
							.getInstance()
							.getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()),
						
							E_FilterOp.EQ, daishoContactDatasets.get(i).getPrimaryKey());
				
				filterDatasets = new FilterComposition(filterDatasets, E_LogOp.OR, newFilter);
			}
			
			// Add also telephone_type=3 => type "FAX"
			BLeafFilter telephoneTypeFilter = new BLeafFilter(
					DO_Telephone_Type
							.getInstance().getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID()),
							E_FilterOp.EQ, 3);
			
			FilterExpr filterWithDataSetTelType = new FilterComposition(filterDatasets, E_LogOp.AND, telephoneTypeFilter);
			
			// For each Fax from Outlook, create Conflict-Objects, if not yet in the system.
			for (int i = 0; i < outlookFax.size(); i++){
				
				// Search for exact match of the datasets AND the Fax-address
				FilterExpr telephoneFilter = new FunctionalFilterExpr( "O13_personal_format LIKE '%"+escapeSqlLiteral(PhoneUtils.getInstance().reformatTelephoneNumber(outlookFax.get(i)))+"'" );
				
				FilterExpr finalFilter = new FilterComposition(filterWithDataSetTelType, E_LogOp.AND, telephoneFilter);

				DH_Telephone_Handler telephoneHandler = DH_Telephone_Handler.getInstance();
				List<DO_DaishoObject> matchingFax = new ArrayList<DO_DaishoObject>(0);

				try {
					matchingFax = telephoneHandler.getAll(DO_Telephone_Type.getInstance(), finalFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Search only for the Faxes in any of the datasets, but not equal the 
				// given outlook-Fax.
				if (matchingFax.size() == 0){
					
					// A fax with no suffix match becomes a conflict. The entry lists the other
					// type-3 numbers in the contact's datasets.
					telephoneFilter = new FunctionalFilterExpr( "O13_personal_format NOT LIKE '%"+escapeSqlLiteral(PhoneUtils.getInstance().reformatTelephoneNumber(outlookFax.get(i)))+"'" );
					finalFilter = new FilterComposition(filterWithDataSetTelType, E_LogOp.AND, telephoneFilter);
					List<DO_DaishoObject> conflictingTelephones = new ArrayList<DO_DaishoObject>(0);

					try {
						conflictingTelephones = telephoneHandler.getAll(DO_Telephone_Type.getInstance(), finalFilter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Create a conflict-object for the resolver to work on. All data are needed to resolve the conflict.
					Contact_ConflictingEntry conflictingEntry = new Contact_ConflictingEntry(E_ConflictDatatypes.FAX.getCode(), outlookFax.get(i),
							conflictingTelephones, this.daishoContact, this.currentContact);
					
					ret.add(conflictingEntry);	
				}	
			}
			

			return ret;
		}

		// =>currentContact has no Faxes
		return ret;
	}
	
	
	/**
	 * This function checks, if all Mobiles of the current outlook contact have already been 
	 * imported in the daisho-system. If some of them haven't been imported so far, 
	 * then create a conflicting entries object.
	 * 
	 * This function checks the following matching case:
	 * 
	 * 
	 * A) exact match - no conflict	
	 * A.1)   Outlook_contact.getMobile == Daisho_org.getDBrecord.getMobile
	 * A.2)   AND (Datasets involved are properly tagged)
	 * 
	 * AND
	 * 
	 * B) No exact match - Outlook != Daisho
	 * B.1)  NOT 
	 * B.1a)    Outlook_contact.getMobile == Daisho_org.getDBrecord.getMobile
	 * B.1b)    AND (Datasets involved are properly tagged)
	 * 
	 * =>CONFLICT
	 * 
	 * If outlook has a Mobile, which is NOT in daisho-data-set, then CONFLICT.
	 * 
	 * 
	 * @return List of Contact_ConflictingEntry - The list contains all objects, which have conflicting Mobiles. List might be empty, if no conflicts exist. 
	 */
	public List<Contact_ConflictingEntry> checkMobiles() {

		List<Contact_ConflictingEntry> ret = new ArrayList<Contact_ConflictingEntry>(0);

		// First extract all Mobiles-addresses from the current contact
		List<String> outlookMobiles = new ArrayList<String>(1);
		// With a single source field, this method returns at most one conflict entry.
		if (!this.currentContact.getMobileTelephoneNumber().equals("")){
			outlookMobiles.add(this.currentContact.getMobileTelephoneNumber());
		}
		
		// Do the work only, if Mobiles exist in the outlook-contact
		if (outlookMobiles.size() > 0) {

			List<DO_Dataset> daishoContactDatasets = this.daishoContact.getAllDatasets();
			
			// Create the OR-joined filter for filtering the Mobiles for the datasets involved. This filter is independent from the current outlookMobile, so it can be reused i the loop.
			// First create the filters
			BLeafFilter filter1 = new BLeafFilter(
					DO_Telephone_Type
							.getInstance()
							.getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()),
					E_FilterOp.EQ, daishoContactDatasets.get(0).getPrimaryKey());

			FilterExpr filterDatasets = filter1;
			
			for (int i = 1; i < daishoContactDatasets.size(); i++){

				BLeafFilter newFilter = new BLeafFilter(
					DO_Telephone_Type
							.getInstance()
							.getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.DATASET.def.getAttrID()),
						
							E_FilterOp.EQ, daishoContactDatasets.get(i).getPrimaryKey());
				
				filterDatasets = new FilterComposition(filterDatasets, E_LogOp.OR, newFilter);
			}
			
			// Add also telephone_type=2 => type "MOBILE"
			BLeafFilter telephoneTypeFilter = new BLeafFilter(
					DO_Telephone_Type
							.getInstance().getAttrType(
									DO_Telephone_Type.E_DaishoTelephoneAttr.TELEPHONE_TYPE.def.getAttrID()),
							E_FilterOp.EQ, 2);
			
			FilterExpr filterWithDataSetTelType = new FilterComposition(filterDatasets, E_LogOp.AND, telephoneTypeFilter);
			
			// For each Mobile from Outlook, create Conflict-Objects, if not yet in the system.
			for (int i = 0; i < outlookMobiles.size(); i++){
				
				// Search for exact match of the datasets AND the Mobile-address
				FilterExpr telephoneFilter = new FunctionalFilterExpr( "O13_personal_format LIKE '%"+escapeSqlLiteral(PhoneUtils.getInstance().reformatTelephoneNumber(outlookMobiles.get(i)))+"'" );
				
				FilterExpr finalFilter = new FilterComposition(filterWithDataSetTelType, E_LogOp.AND, telephoneFilter);

				DH_Telephone_Handler telephoneHandler = DH_Telephone_Handler.getInstance();
				List<DO_DaishoObject> matchingMobile = new ArrayList<DO_DaishoObject>(0);

				try {
					matchingMobile = telephoneHandler.getAll(DO_Telephone_Type.getInstance(), finalFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Search only for the Mobiles in any of the datasets, but not equal the 
				// given outlook-Mobile.
				if (matchingMobile.size() == 0){
					
					// This NOT LIKE uses the same suffix pattern as the match query. It lists all
					// other type-2 numbers in the datasets, to be resolved.
					telephoneFilter = new FunctionalFilterExpr( "O13_personal_format NOT LIKE '%"+escapeSqlLiteral(PhoneUtils.getInstance().reformatTelephoneNumber(outlookMobiles.get(i)))+"'" );
					finalFilter = new FilterComposition(filterWithDataSetTelType, E_LogOp.AND, telephoneFilter);
					List<DO_DaishoObject> conflictingTelephones = new ArrayList<DO_DaishoObject>(0);

					try {
						conflictingTelephones = telephoneHandler.getAll(DO_Telephone_Type.getInstance(), finalFilter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Create a conflict-object for the resolver to work on. All data are needed to resolve the conflict.
					Contact_ConflictingEntry conflictingEntry = new Contact_ConflictingEntry(E_ConflictDatatypes.MOBILE.getCode(), outlookMobiles.get(i),
							conflictingTelephones, this.daishoContact, this.currentContact);
					
					ret.add(conflictingEntry);	
				}	
			}
			

			return ret;
		}

		// =>currentContact has no Mobiles
		return ret;
	}

}

package com.miberex.daisho.mail.obj;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_ObjMappingExternal_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Telephone_Type;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.business.obj.DO_Website_Type;
import com.miberex.daisho.mail.interfaces.E_ConflictDatatypes;
import com.miberex.daisho.mail.interfaces.E_ConflictResolveOptions;
import com.miberex.daisho.mail.logic.DatabaseHandlers;
import com.miberex.daisho.mail.utils.ExternalSystem;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Representation of a single conflicting entry such as company name or an email address.
 * The main function of this object is to store the data in the Daisho DB after it has been processed
 * by the DH.</br> 
 * <ul>Usage:
 * <li>instantiate new object with constructor
 * <li>getConflictingData() - what is not in Daisho but in Outlook
 * <li>getDatatype() - from the interfaces
 * <li>getReplacementData() - array of contact details that we found in the system
 * <li>setSelectedActionId(Integer) - from the interfaces
 * <li>setReplacementValue(String) - This is the value that has been selected as a replacement
 * You shall pass the <code>null</code> value in case of the adding new data action
 * <li>store(contact) - store the data in the database
 */
public class Contact_ConflictingEntry {

	/** 
	 * log4j instance
	 */
	private Logger log = Logger.getLogger(Contact_ConflictingEntry.class); 
	
	private DO_Contact daishoContact;
	private Daisho_OutlookContact currentContact;
	private Integer objType;
	private String conflictingData;
	private List<DO_DaishoObject> replacementOptions;
	private Integer selectedActionId;
	private String replacementValue;
	
	/**
	 * @param objType from {@link E_ConflictDatatypes}
	 * @param conflictingData data that has been identified as different in two systems
	 * @param replacementOptions  list of <code>DaishoObjects</code> that shall be used as the replacement candidates
	 * @param daishoContact the contact the conflict has been found in
	 * @param currentContact interface to the Outlook contact we are working with
	 */
	public Contact_ConflictingEntry(Integer objType, String conflictingData, List<DO_DaishoObject> replacementOptions, 
									DO_Contact daishoContact, Daisho_OutlookContact currentContact) {
		this.daishoContact = daishoContact;
		this.currentContact = currentContact;
		this.objType = objType;
		this.conflictingData = conflictingData;
		this.replacementOptions = replacementOptions;
		// store() only changes data when this id equals the ADD or REPLACE code. Left at -1, a
		// call to store() still updates the mapping date but adds or replaces nothing.
		this.selectedActionId = -1; //the default option does not take any action
		// In REPLACE mode the replacement value is compared with equals(). If it stays at this
		// empty default, only an option whose value is an empty string can match.
		this.replacementValue = "";
	}

	/**
	 * Getter method for the <code>conflictingData</code>
	 * @return string representation of the conflicting data
	 */
	public String getConflictingData() {return conflictingData;}
	
	/**
	 * Getter method for the <code>objType</code>
	 * @return data type of the conflict, see {@link E_ConflictDatatypes}
	 */
	public Integer getDatatype() {return objType;}
	
	/**
	 * Returns string representation of the replacement options
	 * @return one string per replacement option
	 */
	public String[] getReplacementData() {
		// The array has one slot per option. A datatype not handled below leaves every slot null.
		// Each cast expects the options to be of the class that matches objType, for example
		// DO_Email for EMAIL; any other class throws ClassCastException.
		String[] data = new String[replacementOptions.size()];
		for (int i=0; i<replacementOptions.size();i++) {
			if (objType==E_ConflictDatatypes.EMAIL.getCode())
				data[i] = ((DO_Email) replacementOptions.get(i)).getEmailAddress(); 
			else if (objType==E_ConflictDatatypes.WEBSITE.getCode())
				data[i] = ((DO_Website) replacementOptions.get(i)).getWebsiteAddress();
			else if (objType==E_ConflictDatatypes.COMPANY_NAME.getCode())
				data[i] = ((DO_Contact)replacementOptions.get(i)).getCompany();
			else if (objType==E_ConflictDatatypes.TELEPHONE.getCode() || objType==E_ConflictDatatypes.FAX.getCode() || objType==E_ConflictDatatypes.MOBILE.getCode())
				data[i] = ((DO_Telephone) replacementOptions.get(i)).getPersonalFormat();
			else if (objType==E_ConflictDatatypes.POSITION.getCode()) 
				data[i] = ((DO_Dataset) replacementOptions.get(i)).getPosition();
			else if (objType==E_ConflictDatatypes.DEPARTMENT.getCode())
				data[i] = ((DO_Dataset) replacementOptions.get(i)).getDepartment();
		}
		
		return data;
	}
	
	/**
	 * Setter method for the <code>selectedActionId</code>. 
	 * @see E_ConflictResolveOptions
	 * @param selectedActionId
	 */
	public void setSelectedActionId(Integer selectedActionId) {this.selectedActionId = selectedActionId;}
	
	/**
	 * Getter method for the <code>selectedActionId</code>. 
	 * @see E_ConflictResolveOptions
	 * @return the selected action id
	 */
	public Integer getSelectedActionId() {return selectedActionId;}
	
	/**
	 * Setter method for the <code>replacementValue</code>. Field must be filled only in case of the replace action and
	 * if the string representation of the data (such as name of a company or email address) is used instead of the primary key.
	 * @param replacementValue
	 */
	public void setReplacementValue(String replacementValue) {this.replacementValue = replacementValue;}
	private String getReplacementValue() {return replacementValue;}
	/**
	 * Stores the single <code>ConflictingEntry</code> in the Daisho database 
	 * by adding or replacing old information.
	 * @param daishoContact instance of the DO_Contact
	 */
	public void store(DO_Contact daishoContact) {
		/** Update the lastModificationDate since we have processed the data**/
		DO_ObjMappingExternal objMappingExternal = getObjExternalMapping();  
		// The mapping date is written before any data change and whatever action is selected, so a
		// store() with no action still marks the mapping as processed.
		if (objMappingExternal != null) {
			GregorianCalendar gregorianCalendar = new GregorianCalendar(); 
			// The mapping takes its date from the Outlook contact's own modification time, not the
			// current time.
			gregorianCalendar.setTime(currentContact.getLastModificationDate());
			objMappingExternal.setEntryLastModificationDate(gregorianCalendar);
			DatabaseHandlers.storeObjMappingExtr(objMappingExternal);
		}
		
		/**
		*  1) Add new entry
		*/ 
		if (getSelectedActionId() == E_ConflictResolveOptions.ADD.getCode()) {
			//Adding a new EMAIL
			if (getDatatype().equals(E_ConflictDatatypes.EMAIL.getCode())) {
				// Only EMAIL, WEBSITE and the three telephone kinds can be added. ADD with
				// COMPANY_NAME, POSITION or DEPARTMENT stores nothing.
				DO_Email newEmail = DO_Email_Type.getInstance().createNewObj();
				// New entries are always attached to the contact's default business dataset. The
				// contact passed as a parameter is used here, not the field given to the
				// constructor.
				newEmail.setDaishoDataset(daishoContact.getDefaultBusinessDataset());
				newEmail.setEmailAddress(this.getConflictingData());
				DatabaseHandlers.storeEmail(newEmail);				
			}
			
			//Adding a new WEBSITE
			else if (getDatatype().equals(E_ConflictDatatypes.WEBSITE.getCode())) {
				DO_Website newWebsite = DO_Website_Type.getInstance().createNewObj();
				newWebsite.setDaishoDataset(daishoContact.getDefaultBusinessDataset());
				newWebsite.setWebsiteAddress(this.getConflictingData());
				DatabaseHandlers.storeWebsite(newWebsite);		
			}
			
			
			//adding telephone number
			else if (getDatatype().equals(E_ConflictDatatypes.TELEPHONE.getCode()) || 
					 getDatatype().equals(E_ConflictDatatypes.FAX.getCode()) ||
					 getDatatype().equals(E_ConflictDatatypes.MOBILE.getCode())) {
				DO_Telephone newTelephone = DO_Telephone_Type.getInstance().createNewObj();
				newTelephone.setDaishoDataset(daishoContact.getDefaultBusinessDataset());
				// The telephone type code follows the datatype: TELEPHONE gets 1, MOBILE 2 and FAX
				// 3.
				newTelephone.setPersonalFormat(this.getConflictingData());
				//setting telephone type
				if (getDatatype().equals(E_ConflictDatatypes.TELEPHONE.getCode()))
					newTelephone.setTelephoneType(1);
				else if (getDatatype().equals(E_ConflictDatatypes.FAX.getCode()))
					newTelephone.setTelephoneType(3);
				else if (getDatatype().equals(E_ConflictDatatypes.MOBILE.getCode()))
					newTelephone.setTelephoneType(2);
				
				// Only the formatted string is set on a new number. The detail fields are not
				// parsed here, unlike in the replace path.
				DatabaseHandlers.storeTelephone(newTelephone);				
			}
			
			
		}
		/**
		 * 2) Substitute data with another 
		 */
		else if (getSelectedActionId() == E_ConflictResolveOptions.REPLACE.getCode()) {
			
			
			//Replacing EMAILS
			if (getDatatype().equals(E_ConflictDatatypes.EMAIL.getCode())) {
				// Only the first option whose address equals the replacement value exactly, with
				// case counting, is overwritten; the return stops the loop there. If nothing
				// matches, nothing is stored.
				for (int i=0; i<replacementOptions.size();i++) {
					DO_Email daishoEmail = (DO_Email) replacementOptions.get(i);
					if (daishoEmail.getEmailAddress().equals(this.getReplacementValue())) {
							daishoEmail.setEmailAddress(this.getConflictingData());
							DatabaseHandlers.storeEmail(daishoEmail);
							return;
					}
				}
			}
			
			//Replacing TELEPHONE NUMBER, MOBILE NUMBER, FAX
			if (getDatatype().equals(E_ConflictDatatypes.TELEPHONE.getCode()) || 
				getDatatype().equals(E_ConflictDatatypes.MOBILE.getCode()) ||
				getDatatype().equals(E_ConflictDatatypes.FAX.getCode())) {
				for (int i=0; i<replacementOptions.size();i++) {
					DO_Telephone daishoTelephone = (DO_Telephone) replacementOptions.get(i);
					if (daishoTelephone.getPersonalFormat().equals(this.getReplacementValue())) {
							daishoTelephone.setPersonalFormat(this.getConflictingData());
							// The formatted string and the detail fields are both rebuilt from the
							// same Outlook value so the record stays consistent.
							daishoTelephone.parseIntoDetailPhoneFields(this.getConflictingData());
							DatabaseHandlers.storeTelephone(daishoTelephone);
							return;
					}
				}
			}
			
			//Replace WEBSITE address
			if (getDatatype().equals(E_ConflictDatatypes.WEBSITE.getCode())) {
				for (int i=0; i<replacementOptions.size();i++) {
					DO_Website daishoWebsite = (DO_Website) replacementOptions.get(i);
					if (daishoWebsite.getWebsiteAddress().equals(this.getReplacementValue())) {
							daishoWebsite.setWebsiteAddress(this.getConflictingData());
							DatabaseHandlers.storeWebsite(daishoWebsite);
							return;
					}
				}
			}
		}
	}
	
	
	
	 /** 
	  * Returns the <code>DO_ObjMappingExternal</code> object that maps this contact to the contact in the external system 
	  */
	 private DO_ObjMappingExternal getObjExternalMapping() {
		 // The lookup matches three conditions joined by AND: the remote system id, a local object
		 // type of CONTACT, and this contact's primary key.
		 DO_ExternalSystem externalSystem = ExternalSystem.getInstance();
													
		 //Create a filter that will return the only object that satisfy the condition
		 BLeafFilter labelFilter = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def.getAttrID()), 
				E_FilterOp.EQ, externalSystem.getPrimaryKey());
		 
		 
		 BLeafFilter objectTypeFilter = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID()), 
				E_FilterOp.EQ, new Long(DO_DaishoObjectType.E_DaishoObjType.CONTACT.id));
		 
		 FilterExpr filter = new FilterComposition(labelFilter, E_LogOp.AND, objectTypeFilter);
		 
		 //Filter the correct mapping by the primary key of the current contact
		 BLeafFilter objectPrimaryKeyFilter = new BLeafFilter(DO_ObjMappingExternal_Type.getInstance().getAttrType(DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_PRIMARY_KEY.def.getAttrID()), 
					E_FilterOp.EQ, daishoContact.getPrimaryKey());
		 
		 //Create the final filter
		 filter = new FilterComposition(filter, E_LogOp.AND, objectPrimaryKeyFilter);
		 //Run the query with the filter
		 List<DO_DaishoObject> mappedObjects = null;
		 
		 // Any exception is printed and treated as "no mapping", so store() goes on with the data
		 // changes without updating the date.
		 try {
			 mappedObjects = DH_ObjMappingExternal_Handler.getInstance().getAll(DO_ObjMappingExternal_Type.getInstance(), filter);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
		 
		 // A mapping is returned only when exactly one matches. Zero or several matches, for
		 // example two mappings for the same contact, give null.
		 if (mappedObjects != null) {
		 	 if (mappedObjects.size()==1) {
                     return (DO_ObjMappingExternal) mappedObjects.get(0);                       
         	}
         	else
         		log.warn("mappedObjects.size(): "+mappedObjects.size());
		  }		         
		  // Reached on null and on any size other than 1, so a size warning is always followed by
		  // this one.
		  log.warn("ObjMappingExternal is null or size >1");
		  return null;
	 }
}

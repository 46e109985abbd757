/*
 * Builds a fixed set of default mappings from flat contact attributes to Outlook contact
 * attributes and writes to the database each one whose local attribute has no mapping yet.
 * initializeContactMappingTable creates 33 DO_AttrMapping objects in memory and hands the finished
 * list to checkContactMappingDatabase. That method reads the existing flat contact mapping rows
 * once through the shared DH_AttrMapping_Handler and stores each default that hasEntry does not
 * find in them. A later call therefore skips local attributes that already had a row when it read
 * the table, so the defaults are added only where nothing was mapped yet.
 */
package com.miberex.daisho.mail.logic;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_AttrMapping_Handler;
import com.miberex.daisho.core.business.obj.DO_AttrMapping;
import com.miberex.daisho.core.business.obj.DO_AttrMapping_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType.E_DaishoObjType;
import com.miberex.daisho.mail.obj.DO_Contact_Flat.E_DO_Contact_Flat_Attr;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact.E_DaishoOutlookContactAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * The class contains utility methods for setting up the default attribute mappings 
 * between outlook entrys and the daisho objects 
 */
public class AttrMapping{
	
	/**
	 * Fills the default table and then syncs it with the database; nothing is written until all 33
	 * entries are built, so a failure while building leaves the database untouched.
	 */
	public void initializeContactMappingTable()
	{
		// The initial capacity of 33 equals the number of entries added below; adding or removing
		// a mapping only changes how soon the list grows, not its contents.
		List<DO_AttrMapping> defaultAttrMapping = new ArrayList<DO_AttrMapping>(33);
		
		//First lets insert all the default mappings from the outlook contact to the flat contact
		//object. This means an entry for each contact attribute which should be mapped to an
		//outlook attribute 
		//At first mapping for the business address ...
		DO_AttrMapping newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		// Every entry gets the same two object type ids, flat contact as the local side and the
		// Outlook system as the foreign side; only the two attribute ids differ from block to
		// block.
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		// The local attribute id is the key the database check uses, while the foreign id only
		// says which Outlook field feeds it.
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_CITY.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_CITY.id);
		defaultAttrMapping.add(newAttr);

		// Each block takes a fresh object from the type singleton, so the variable can be reused
		// without the previous entry in the list being changed.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_STATE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_STATE.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_COUNTRY.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_COUNTRY.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_ZIPCODE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_POSTAL_CODE.id);
		defaultAttrMapping.add(newAttr);
		
		// The business street also goes through the same four setters; the order of the setters
		// within a block does not matter, only that all four run before add.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_STREET.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_ADDRESS_STREET.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_FAX.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_FAX_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_WEBPAGE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_HOMEPAGE.id);
		defaultAttrMapping.add(newAttr);
		
		// Business telephone 1 and 2 take Outlook's first and second business numbers, and
		// telephone 3 is filled further below from the primary number.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_TELEPHONE_1.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_TELEPHONE_2.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.BUSINESS2_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_EMAIL.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.EMAIL_1_ADDRESS.id);
		defaultAttrMapping.add(newAttr);
		
		// From here the private dataset takes Outlook's second and third email addresses, while
		// the first email address went to the business dataset above.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_EMAIL_1.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.EMAIL_2_ADDRESS.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_EMAIL_2.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.EMAIL_3_ADDRESS.id);
		defaultAttrMapping.add(newAttr);
		
		// The home address fields of Outlook fill the private dataset in the same city, state,
		// country, zip code, street order used for the business address.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_CITY.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_ADDRESS_CITY.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_STATE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_ADDRESS_STATE.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_COUNTRY.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_ADDRESS_COUNTRY.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_ZIPCODE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_ADDRESS_POSTAL_CODE.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_STREET.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_ADDRESS_STREET.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_FAX.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_FAX_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_TELEPHONE_1.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.HOME_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		// This block repeats the local and foreign ids of the earlier private email 1 entry, so
		// the list holds that pairing twice.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_EMAIL_1.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.EMAIL_2_ADDRESS.id);
		defaultAttrMapping.add(newAttr);
		
		// Outlook's other address, fax, telephone and web page go to the new dataset of the flat
		// contact.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_ADDRESS_CITY.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_ADDRESS_CITY.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_ADDRESS_COUNTRY.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_ADDRESS_COUNTRY.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_ADDRESS_STATE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_ADDRESS_STATE.id);
		defaultAttrMapping.add(newAttr);

		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_ADDRESS_ZIPCODE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_ADDRESS_POSTAL_CODE.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_ADDRESS_STREET.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_ADDRESS_STREET.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_FAX.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_FAX_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_TELEPHONE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.OTHER_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_NEWDATASET_WEBPAGE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.WEBPAGE.id);
		defaultAttrMapping.add(newAttr);

		// The personal home page fills the private web page, while the business homepage went to
		// the business web page above.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_WEBPAGE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.PERSONAL_HOME_PAGE.id);
		defaultAttrMapping.add(newAttr);
		
		// The remaining blocks attach the primary, mobile, callback and car telephone numbers to
		// business and private phone slots.
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_BUSINESSDATASET_TELEPHONE_3.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.PRIMARY_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_MOBILE.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.MOBILE_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_TELEPHONE_4.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.CALLBACK_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);
		
		newAttr = DO_AttrMapping_Type.getInstance().createNewObj();
		newAttr.setEntryLocalObjTypeId(E_DaishoObjType.CONTACT_FLAT.id);
		newAttr.setEntryForeignObjTypeId(E_DaishoObjType.EXTERNAL_SYSTEM_OUTLOOK.id);
		newAttr.setEntryLocalAttrId(E_DO_Contact_Flat_Attr.CONTACT_PRIVATEDATASET_TELEPHONE_3.id);
		newAttr.setEntryForeignAttrId(E_DaishoOutlookContactAttr.CAR_TELEPHONE_NUMBER.id);
		defaultAttrMapping.add(newAttr);

		// Called last so the complete list is compared against one single read of the database.
		checkContactMappingDatabase(defaultAttrMapping);
	}
	
	/**
	 * Loads the existing flat contact mappings and stores every default whose local attribute is
	 * not among them; an exception from the lookup ends the method before the loop.
	 */
	private void checkContactMappingDatabase(List<DO_AttrMapping> defaultAttrMapping)
	{
		// The handler is a shared singleton, so the filter set on it below is part of its state
		// for the following getAll call.
		DH_AttrMapping_Handler attrMappingHandler = DH_AttrMapping_Handler.getInstance();
		// Declared outside the try so the loop can use it; it is only read after a successful
		// lookup, since the catch returns.
		List<DO_DaishoObject> mappingAttrData = null;
		
		try
		{
			//First get all contact mapping entries for the daisho type
			FilterExpr filterExpr;
			// Matches rows whose local object type id equals the flat contact id, so mappings for
			// other local object types never reach hasEntry.
			filterExpr = new BLeafFilter(DO_AttrMapping_Type.getInstance()
					.getAttrType(DO_AttrMapping_Type.E_DaishoAttrMappingAttr.ENTRY_LOCAL_OBJ_TYPE_ID.def.getAttrID()) ,
				E_FilterOp.EQ,
				E_DaishoObjType.CONTACT_FLAT.id);
			// The filter has to be set before getAll, which reads from the handler the filter to
			// apply.
			attrMappingHandler.setFilterExpr(filterExpr);
			// The result is typed as DO_DaishoObject; hasEntry casts each element back to
			// DO_AttrMapping.
			mappingAttrData = attrMappingHandler.getAll(DO_AttrMapping_Type.getInstance());
		}
		catch(Exception e)
		{
			// A failed lookup is only printed, and no defaults are stored on this run.
			e.printStackTrace();
			return;
		}
		
		//Now lets check the default entrys
		for(int i=0; i<defaultAttrMapping.size(); i++)
		{
			// The list holds the existing rows read once before this loop, so a default stored in
			// an earlier pass is not part of what later hasEntry calls compare against.
			DO_AttrMapping currentMappingObject = defaultAttrMapping.get(i);

			//If there is no entry to the one we want to insert we have to store this in the DB
			if(hasEntry(mappingAttrData,currentMappingObject) == false)
			{
				// A store that throws is ignored and the loop continues with the next default, so
				// one failing entry does not stop the others from being written.
				try
				{
					//If there is no such entry in the database store this in the database
					attrMappingHandler.store(currentMappingObject, null);
				}
				catch(Exception e)
				{					
				}
			}
		}			
	}
	
	/**
	 * Returns true as soon as one existing row has the same local object type id and the same
	 * local attribute id as the given entry; for an empty list the loop never runs and the result
	 * is false.
	 */
	private boolean hasEntry(List<DO_DaishoObject> mappingAttrData, DO_AttrMapping attrMappingEntry)
	{
		for(int i=0; i<mappingAttrData.size() ;i++)
		{
			// The cast relies on getAll having been called with the attribute mapping type; an
			// element of another class would raise a ClassCastException here.
			DO_AttrMapping currentEntry = (DO_AttrMapping)mappingAttrData.get(i);
			
			// Foreign ids are not compared: if the database already maps the business city to some
			// other Outlook field, the default with the business city and Outlook's business
			// address city still counts as present and is not stored.
			if((currentEntry.getEntryLocalObjTypeId() == attrMappingEntry.getEntryLocalObjTypeId()) &&
				currentEntry.getEntryLocalAttrId() == attrMappingEntry.getEntryLocalAttrId())
					return true;
		}
		
		// Reached only when no row matched, which tells the caller to store the default.
		return false;
	}
}

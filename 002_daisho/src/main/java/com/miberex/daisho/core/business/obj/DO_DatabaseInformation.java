/*
 * Holds meta information about a database: MAC address, database path and creation date. Each
 * getter and setter looks up its attribute in the inherited list by the id from the type's enum
 * and casts it to the expected class. The constructor calls the empty setDefaultValues after the
 * base constructor has set the system defaults.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_String;

import java.util.GregorianCalendar;

/**
 * Contains meta information about a DB.
 */
public class DO_DatabaseInformation extends DO_DaishoObject {

	public DO_DatabaseInformation(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
	}
	
	public String getMacAddress(){
		DA_String attr = (DA_String) attrList.get(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.MAC_ADDRESS.def
				.getAttrID());
		return attr.get();		
	}
	
	public String getDatabasePath(){
		DA_String attr = (DA_String) attrList.get(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.DB_PATH.def
				.getAttrID());
		return attr.get();		
	}

	public GregorianCalendar getDateOfCreation(){
		DA_DateTime attr = (DA_DateTime) attrList.get(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.DATE_OF_CREATION.def
				.getAttrID());
		return attr.getObj();		
	}

	/**
	 * The setters store the value, clear the attribute's default flag to mark the value as
	 * explicitly set, and put the same attribute back at its id.
	 */
	public void setMacAddress(String macaddress){
		DA_String attr = (DA_String) attrList.get(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.MAC_ADDRESS.def
				.getAttrID());
		attr.set(macaddress);
		attr.setDefault(false);
		attrList.set(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.MAC_ADDRESS.def
				.getAttrID(), attr);
	}

	public void setDatabasePath(String dbpath){
		DA_String attr = (DA_String) attrList.get(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.DB_PATH.def
				.getAttrID());
		attr.set(dbpath);
		attr.setDefault(false);
		attrList.set(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.DB_PATH.def
				.getAttrID(), attr);
	}

	public void setDateOfCreation(GregorianCalendar value){
		DA_DateTime attr = (DA_DateTime) attrList.get(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.DATE_OF_CREATION.def
				.getAttrID());
		attr.set(value);
		attr.setDefault(false);
		attrList.set(DO_DatabaseInformation_Type.E_DaishoDatabaseInformationAttr.DATE_OF_CREATION.def
				.getAttrID(), attr);
	}


}

/*
 * Code-table variable objects store their values in slots of the inherited attrList, keyed by
 * attribute IDs from DO_CodeTableVar_Type. Typed getters and setters cast each slot to the
 * attribute class declared for its ID, so the type's definitions and these casts must stay in
 * step. Three methods turn related-list attributes into lists of contacts.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import java.util.ArrayList;
import java.util.List;

public class DO_CodeTableVar extends DO_DaishoObject {
	public DO_CodeTableVar(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	/**
	 * There are no defaults to assign. The constructor still calls this after super has built the
	 * attribute slots.
	 */
	@Override
	protected void setDefaultValues() {
		
	}

	/**
	 * Throws ClassCastException if the TYPE_ID slot does not hold a DA_Int.
	 */
	public int getType() {
		DA_Int type = (DA_Int) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def.getAttrID());
		return type.getInt();
	}

	public void setType(int type) {
		DA_Int att = (DA_Int) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.TYPE_ID.def.getAttrID());
		
		att.set(type);
	}

	public String getDescription() {
		DA_String attr = (DA_String) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def.getAttrID());
		
		return attr.get();
	}
	
	/**
	 * Clearing the default flag marks the description as explicitly set.
	 */
	public void setDescription(String desc) {
		DA_String attr = (DA_String) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.DESCRIPTION.def.getAttrID());
		
		attr.set(desc);
		attr.setDefault(false);
	}

	public DA_DaishoAttr getAttr(DO_CodeTableVar_Type.E_CodeTableVarAttr attr) {
		return attrList.get(attr.def.getAttrID());
	}

	/**
	 * The slot is chosen by the attribute's own type ID, so this replaces whatever attribute
	 * occupied that ID.
	 */
	public void setAttr (DA_DaishoAttr attr) {
		attrList.set(attr.getAttrType().getAttrID(), attr);
		attr.setDefault(false);
	}

	/**
	 * The filter is applied by the related list. Each result is cast to DO_Contact, and the new
	 * list is sized to the result count, for example 3 objects give a capacity of 3.
	 */
	public List<DO_Contact> getIndustryContacts(FilterExpr filter) {
		DA_RelatedList list = (DA_RelatedList) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.INDUSTRY_CONTACTS.def.getAttrID());
		
		List<DO_DaishoObject> objList = list.getObjects(filter);
		List<DO_Contact> ret = new ArrayList<DO_Contact> (objList.size());
		for (DO_DaishoObject obj : objList) {
			ret.add((DO_Contact)obj);
		}
		return ret;
	}
	
	/**
	 * Follows the same pattern as getIndustryContacts, over the management-level relation.
	 */
	public List<DO_Contact> getLevelContacts(FilterExpr filter) {
		DA_RelatedList list = (DA_RelatedList) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.LEVEL_CONTACTS.def.getAttrID());
		
		List<DO_DaishoObject> objList = list.getObjects(filter);
		List<DO_Contact> ret = new ArrayList<DO_Contact> (objList.size());
		for (DO_DaishoObject obj : objList) {
			ret.add((DO_Contact)obj);
		}
		return ret;
	}
	
	/**
	 * Follows the same pattern again, over the area-of-work relation.
	 */
	public List<DO_Contact> getAreaOfWorkContacts(FilterExpr filter) {
		DA_RelatedList list = (DA_RelatedList) attrList.get(DO_CodeTableVar_Type.E_CodeTableVarAttr.AREA_OF_WORK_CONTACTS.def.getAttrID());
		
		List<DO_DaishoObject> objList = list.getObjects(filter);
		List<DO_Contact> ret = new ArrayList<DO_Contact> (objList.size());
		for (DO_DaishoObject obj : objList) {
			ret.add((DO_Contact)obj);
		}
		return ret;
	}
}

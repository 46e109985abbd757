/*
 * Contact-group objects keep a name, a context reference, dynamic and quick-contacts flags, and an
 * N:M list of member contacts, all as slots in the inherited attrList. getFilterExpr builds a
 * filter that matches group-contact relationship rows whose left foreign key equals this group's
 * primary key. storeRelatedContact and getContacts both go through the CONTACTS attribute to add
 * and read memberships.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_NMRelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.interfaces.I_ContactGroup;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

public class DO_ContactGroup extends DO_DaishoObject implements I_ContactGroup {
	/**
	 * Resolved once when the class loads, from the group-contact relationship type's FK_LEFT
	 * attribute. Every filter built here shares it.
	 */
	private static final DA_DaishoAttrType fkAttr = DO_ContactGroup_Contact_RelationshipType.getInstance().getAttrType(DO_RelationshipType.E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;
	
	public DO_ContactGroup(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		
	}

	public String getGroupName() {
		DA_String groupNameAttr = (DA_String) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.GROUP_NAME.def.getAttrID());
		return groupNameAttr.get();
	}
	
	public void setGroupName(String value) {
		DA_String groupNameAttr = (DA_String) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.GROUP_NAME.def.getAttrID());
		groupNameAttr.set(value);
		groupNameAttr.setDefault(false);
	}

	/**
	 * Builds a new leaf filter on each call, fkAttr EQ primary key; a group with key 7 matches
	 * relationship rows whose left key is 7.
	 */
	public FilterExpr getFilterExpr() {
		return new BLeafFilter (fkAttr, EQUALS, getPrimaryKey());
	}

	/**
	 * Plain groups of this class always report false.
	 */
	public boolean isPredefined() {
		return false;
	}

	/**
	 * The foreign key resolves the referenced object, which is then cast to DO_Context.
	 */
	public DO_Context getContext() {
		DA_ForeignKey key = (DA_ForeignKey) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.CONTEXT.def.getAttrID());
		return (DO_Context) key.getObj();
	}

	/**
	 * A null context clears the key; otherwise the key stores only the context's primary key.
	 */
	public void setContext(DO_Context context) {
		DA_ForeignKey key = (DA_ForeignKey) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.CONTEXT.def.getAttrID());
		if (context != null) {
			key.set(context.getPrimaryKey());
		} else {
			key.set(null);
		}
	}
	
	/**
	 * Reads the IS_DYNAMIC boolean slot.
	 */
	public boolean isDymanic() {
		DA_Boolean bool = (DA_Boolean) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.IS_DYNAMIC.def.getAttrID());
		return bool.getBoolean();
	}
	
	public void setDymanic(boolean dynamic) {
		DA_Boolean bool = (DA_Boolean) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.IS_DYNAMIC.def.getAttrID());
		bool.set(dynamic);
	}

	public boolean isShownInQuickContacts() {
		DA_Boolean bool = (DA_Boolean) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.QUICK_CONTACTS.def.getAttrID());
		return bool.getBoolean();
	}
	
	/**
	 * Writes the QUICK_CONTACTS flag read by isShownInQuickContacts.
	 */
	public void setShowInQuickContacts(boolean show) {
		DA_Boolean bool = (DA_Boolean) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.QUICK_CONTACTS.def.getAttrID());
		bool.set(show);
	}
	
	/**
	 * Passes true as the second argument to storeRelation. Database failures surface as
	 * DaishoDB_Exception.
	 */
	public void storeRelatedContact(DO_Contact contact) throws DaishoDB_Exception {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.CONTACTS.def.getAttrID());
		
		attr.storeRelation(contact, true);
	}
	
	/**
	 * Each pair couples the relationship record with the contact it links.
	 */
	public List<Pair<DO_Relationship, DO_DaishoObject>> getContacts() {
		DA_NMRelatedList attr = (DA_NMRelatedList) attrList.get(DO_ContactGroup_Type.E_DaishoContactGroupAttr.CONTACTS.def.getAttrID());
		
		return attr.getObjectsInRelation();
	}
	
}

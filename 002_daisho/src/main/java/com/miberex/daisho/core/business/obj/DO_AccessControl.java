/*
 * Represents an access-control entry whose data sits in the inherited attrList. Each accessor
 * looks up a typed attribute by an ID from DO_AccessControlType and reads or writes it. An entry
 * records a scope, an object type, a contact, access rights and a reference to a target action,
 * contact or context. Each setter also calls setDefault(false) on the attribute it writes. A row
 * label and a manually-modified flag are plain fields kept outside attrList.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AccessControlRights;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.interfaces.IAccessControl;
import com.miberex.daisho.core.interfaces.IAccessControlEntry_Action;
import com.miberex.daisho.core.interfaces.IAccessControlEntry_Contact;
import com.miberex.daisho.core.interfaces.IAccessControlEntry_Context;
import com.miberex.daisho.core.utils.PrimaryKey;

public class DO_AccessControl 
		extends DO_DaishoObject 
		implements IAccessControl,
				   IAccessControlEntry_Context,
				   IAccessControlEntry_Contact,
				   IAccessControlEntry_Action {

	/**
	 * Plain fields, not attribute definitions of DO_AccessControlType, so they are held outside
	 * attrList.
	 */
	private String rowLabel = "";
	private boolean manuallyModified = false;

	public DO_AccessControl(DO_DaishoObjectType objectType) {
		super(objectType);
		// setDefaultValues is empty here, so attributes keep whatever state the superclass
		// constructor gave them.
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {	}

	public Integer getScope() {
		// Scope is stored in the SERVICE_TYPE attribute (ID 201); there is no separate scope
		// attribute.
		DA_Int attr = (DA_Int) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.SERVICE_TYPE.def.getAttrID());
		return attr.getInt();
	}
	
	public void setScope(Integer scope) {
		DA_Int attr = (DA_Int) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.SERVICE_TYPE.def.getAttrID());
		attr.set(scope);
		attr.setDefault(false);
	}

	@Override
	public void setEntryObjectType(DO_DaishoObjectType objectType) {
		DA_Int attr = (DA_Int) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.OBJ_TYPE.def.getAttrID());
		// Stores the numeric type ID of the given type, which getEntryObjectType then returns as
		// an int.
		attr.set(objectType.getObjType());
		attr.setDefault(false);
	}

	@Override
	public int getEntryObjectType() {
		DA_Int attr = (DA_Int) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.OBJ_TYPE.def.getAttrID());
		return attr.getInt();
	}

	public PrimaryKey getContactKey() {
		// CONTACT_ID (203) is a different attribute from CONTACT_OBJ (207). getContactKey,
		// getContact and setContact use CONTACT_ID; getContactObject and setContactObject use
		// CONTACT_OBJ.
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTACT_ID.def.getAttrID());
		return attr.getKey();
	}

	@Override
	public DO_Contact getContact() {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTACT_ID.def.getAttrID());
		return (DO_Contact) attr.getObj();
	}
	
	public void setContactKey(PrimaryKey key) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTACT_ID.def.getAttrID());
		attr.set(key);
		attr.setDefault(false);
	}

	@Override
	public void setContact(DO_Contact contact) {
		// Stores only the primary key; getContact later gets the object back through the
		// foreign-key attribute's getObj.
		setContactKey(contact.getPrimaryKey());
	}

	@Override
	public DaishoAccessControlRights getAccessRights() {
		DA_AccessControlRights attr = (DA_AccessControlRights) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.ACCESS.def.getAttrID());
		return attr.getRights();
	}

	@Override
	public void setAccessRights(DaishoAccessControlRights accessRights) {
		DA_AccessControlRights attr = (DA_AccessControlRights) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.ACCESS.def.getAttrID());
		attr.setRights(accessRights);
		attr.setDefault(false);
	}

	@Override
	public void setObject(DO_DaishoObject object) {

		// Dispatches on the object's type ID to the matching setter, and any other ID leaves the
		// entry unchanged. For example, a contact (type 3) goes to setContactObject, which writes
		// CONTACT_OBJ, not CONTACT_ID.
		int type = object.getObjectType().getObjType();
		
		// object type ids: 1 = action, 3 = contact, 6 = context
		switch (type) {

		case 1:
			setActionObject((DO_Action) object);
			break;

		case 3:
			setContactObject((DO_Contact) object);
			break;

		case 6:
			setContextObject((DO_Context) object);
			break;
		}
	}

	@Override
	public DO_Context getContextObject() {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTEXT_OBJ.def.getAttrID());
		return (DO_Context) attr.getObj();
	}

	@Override
	public void setContextObject(DO_Context context) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTEXT_OBJ.def.getAttrID());
		attr.set(context.getPrimaryKey());
		attr.setDefault(false);
	}

	@Override
	public DO_Contact getContactObject() {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTACT_OBJ.def.getAttrID());
		return (DO_Contact) attr.getObj();
	}

	@Override
	public void setContactObject(DO_Contact contact) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.CONTACT_OBJ.def.getAttrID());
		attr.set(contact.getPrimaryKey());
		attr.setDefault(false);
	}

	@Override
	public DO_Action getActionObject() {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.ACTION_OBJ.def.getAttrID());
		return (DO_Action) attr.getObj();
	}

	@Override
	public void setActionObject(DO_Action action) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_AccessControlType.E_DaishoAccessControlAttr.ACTION_OBJ.def.getAttrID());
		attr.set(action.getPrimaryKey());
		attr.setDefault(false);
	}

	public String getRowLabel() {
		return rowLabel;
	}

	public void setRowLabel(String rowLabel) {
		this.rowLabel = rowLabel;
	}

	/**
	 * Only this setter and its getter touch the flag in this class.
	 */
	public void setManuallyModified(boolean modified) {
		manuallyModified = modified;
	}

	public boolean getManuallyModified() {
		return manuallyModified;
	}
}

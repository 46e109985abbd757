/*
 * Access control entry contract tying a contact, an object type and access rights to an object;
 * the entry object type is read back as an int but set as an object type.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;

public interface IAccessControl {
	public DO_Contact getContact();
	public void setContact(final DO_Contact contact);
	public int getEntryObjectType();
	public void setEntryObjectType(final DO_DaishoObjectType objectType);
	public DaishoAccessControlRights getAccessRights();
	public void setAccessRights(final DaishoAccessControlRights accessRights);
	/**
	 * Intended for internal use only
	 */
	public void setObject(final DO_DaishoObject object);
}

/*
 * Access control entry typed to a contact object, kept apart from the inherited getContact pair.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_Contact;

public interface IAccessControlEntry_Contact extends IAccessControl {
	public DO_Contact getContactObject();
	public void setContactObject(final DO_Contact contact);
}

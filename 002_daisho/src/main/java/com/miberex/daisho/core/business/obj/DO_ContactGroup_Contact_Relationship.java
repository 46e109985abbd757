/*
 * Relationship object linking a contact group and a contact, with no default values.
 */
package com.miberex.daisho.core.business.obj;

public class DO_ContactGroup_Contact_Relationship extends DO_Relationship {

	public DO_ContactGroup_Contact_Relationship(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	public void setDefaultValues() {
		return;
	}

}

/*
 * Holds one database owner record as a list of typed attributes, addressed by the IDs in
 * DO_Database_Owner_Type's attribute enum. The attributes are a foreign key to the owning contact,
 * a personal ID, the account login, email and password, and license details. Every getter looks up
 * its attribute by ID and casts it to the concrete attribute class. Every setter writes into that
 * attribute, stores it back under the same ID and clears its default flag. Construction always
 * runs setDefaultValues, so a new owner starts with personal ID 0.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_PersonID;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.utils.PrimaryKey;

public class DO_Database_Owner extends DO_DaishoObject {

	/**
	 * Uses the shared DO_Database_Owner_Type singleton, so every owner built this way refers to
	 * the same type object.
	 */
	public DO_Database_Owner() {

		this(DO_Database_Owner_Type.getInstance());
	}

	/**
	 * setDefaultValues runs after super, so the PERSONAL_ID attribute must already sit in attrList
	 * when the superclass constructor returns, or the lookup inside the setter fails.
	 */
	public DO_Database_Owner(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		// Because this goes through the setter, even the starting value clears the default flag on
		// PERSONAL_ID, so a fresh owner's ID 0 is already marked non-default.
		setAccountPersonalID(0);
	}

	/**
	 * Resolves the stored foreign key through getObj and casts the result to DO_Contact; the
	 * attribute itself holds only the key, as setContact shows.
	 */
	public DO_Contact getContact() {
		return (DO_Contact) ((DA_ForeignKey) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.CONTACT.def
						.getAttrID())).getObj();
	}

	public void setContact(DO_Contact daishoContact) {
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.CONTACT.def
						.getAttrID());
		// The null check runs before any change, so a rejected call leaves the stored key and the
		// default flag as they were.
		if (daishoContact == null)
			throw new IllegalArgumentException("owner must be a contact");
		// Only the contact's primary key is stored here, and getContact later turns it back into
		// the contact object.
		attr.set(daishoContact.getPrimaryKey());
		attr.setDefault(false);
	}

	public int getAccountPersonalID() {
		DA_PersonID attr = (DA_PersonID) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.PERSONAL_ID.def
						.getAttrID());
		// Returns 0 after construction unless a caller has set another value.
		return attr.getInt();
	}

	public String getAccountLogin() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LOGIN.def
						.getAttrID());
		return attr.get();
	}

	public String getAccountEmail() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.EMAIL.def
						.getAttrID());
		return attr.get();
	}

	public void setAccountPersonalID(int personalid) {
		DA_PersonID attr = (DA_PersonID) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.PERSONAL_ID.def
						.getAttrID());
		// The attribute is changed in place, stored back under the same ID and only then has its
		// default flag cleared. Every setter below follows these same three steps.
		attr.set(personalid);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.PERSONAL_ID.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setAccountLogin(String login) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LOGIN.def
						.getAttrID());
		attr.set(login);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LOGIN.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setAccountEmail(String email) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.EMAIL.def
						.getAttrID());
		attr.set(email);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.EMAIL.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setAccountPassword(String password) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.PASSWORD.def
						.getAttrID());
		// The password string is stored exactly as given, with no checks, just as in the other
		// string setters.
		attr.set(password);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.PASSWORD.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public String getAccountPassword() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.PASSWORD.def
						.getAttrID());
		return attr.get();
	}

	/**
	 * Each license getter returns the raw string of one attribute with ID 106 to 111, with no
	 * checks or conversion.
	 */
	public String getLicenseFirstname() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_FIRSTNAME.def
						.getAttrID());
		return attr.get();
	}

	public String getLicenseLastname() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_LASTNAME.def
						.getAttrID());
		return attr.get();
	}

	public String getLicenseValue() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_VALUE.def
						.getAttrID());
		return attr.get();
	}

	public String getLicenseEmail() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_EMAIL.def
						.getAttrID());
		return attr.get();
	}

	public String getLicenseInformation() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_INFORMATION.def
						.getAttrID());
		return attr.get();
	}

	public String getLicenseKey() {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_KEY.def
						.getAttrID());
		return attr.get();
	}

	/**
	 * Each license setter writes only its own attribute, so setting several license fields takes
	 * one call per field.
	 */
	public void setLicenseFirstname(String firstname) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_FIRSTNAME.def
						.getAttrID());
		attr.set(firstname);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_FIRSTNAME.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setLicenseLastname(String lastname) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_LASTNAME.def
						.getAttrID());
		attr.set(lastname);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_LASTNAME.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setLicenseValue(String value) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_VALUE.def
						.getAttrID());
		attr.set(value);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_VALUE.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setLicenseEmail(String email) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_EMAIL.def
						.getAttrID());
		attr.set(email);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_EMAIL.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setLicenseInformation(String information) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_INFORMATION.def
						.getAttrID());
		attr.set(information);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_INFORMATION.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public void setLicenseKey(String licenseKey) {
		DA_String attr = (DA_String) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_KEY.def
						.getAttrID());
		attr.set(licenseKey);
		this.attrList
				.set(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.LICENSE_KEY.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	/**
	 * Gives generic access to any owner attribute through its enum constant, for callers that need
	 * the attribute object rather than its value.
	 */
	public DA_DaishoAttr getAttr(
			DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr attr) {
		return this.attrList.get(attr.def.getAttrID());
	}

	/**
	 * Returns only the foreign key, without resolving it to a contact the way getContact does.
	 */
	public PrimaryKey getContactKey() {
		return ((DA_ForeignKey) this.attrList
				.get(DO_Database_Owner_Type.E_DaishoDatabaseOwnerAttr.CONTACT.def
						.getAttrID())).getKey();
	}

}

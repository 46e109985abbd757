/*
 * Represents an e-mail address that belongs to a dataset, built over the base object's attribute
 * list. The constructors look up the default-flag and address attributes by id and keep them in
 * fields, and setAttr refreshes those fields whenever a list entry is replaced. Each setter stores
 * its value and then marks the attribute as not default. The dataset link is kept as a foreign key
 * holding the dataset's primary key. getValue and setValue expose the address as the detail's
 * generic value.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.interfaces.IDatasetDetail;

import org.apache.log4j.Logger;

public class DO_Email extends DO_DaishoObject implements IDatasetDetail {
	private Logger logger = Logger.getLogger(DO_Email.class); 
	private DA_Boolean isDefaultAttr;
	private DA_String emailAddressAttr;
	
	public DO_Email(String email, boolean isDefault) {
		// The delegated constructor must run first so that the cached attribute fields exist
		// before the setters use them.
		this();
		setEmailAddress(email);
		setDefault(isDefault);
	}
	
	public DO_Email() {
		this(DO_Email_Type.getInstance());
		
	}
	
	public DO_Email(DO_DaishoObjectType objectType) {
		super(objectType);
		// These casts rely on the email type defining IS_DEFAULT as a boolean attribute and
		// EMAIL_ADDRESS as a string attribute.
		isDefaultAttr = (DA_Boolean)attrList.get(DO_Email_Type.E_DaishoEmailAttr.IS_DEFAULT.def.getAttrID());
		emailAddressAttr = (DA_String)attrList.get(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID());
		
		setDefaultValues();
	}
	


	@Override
	protected void setDefaultValues() {
		
		
	}
	
	public String getEmailAddress() {
		return emailAddressAttr.get();
	}
	
	public void setEmailAddress(String emailAddress) {
		emailAddressAttr.set(emailAddress);
		emailAddressAttr.setDefault(false);
	}

	@Override
	public boolean isDefault() {
		return isDefaultAttr.getBoolean();
	}
	
	@Override
	public void setDefault(boolean isDefault) {
		isDefaultAttr.set(isDefault);
		isDefaultAttr.setDefault(false);
	}
	
	@Override
	public DO_Dataset getDaishoDataset() {
		// Resolves the dataset through the foreign key's getObj and casts the result to
		// DO_Dataset.
		return (DO_Dataset) ((DA_ForeignKey)attrList.get(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID())).getObj();
	}
	
	@Override
	public void setDaishoDataset(DO_Dataset daishoDataset) {
		DA_ForeignKey attr = (DA_ForeignKey)attrList.get(DO_Email_Type.E_DaishoEmailAttr.DATASET.def.getAttrID());
		
		// The null check runs before anything is written, so a null dataset leaves the foreign key
		// unchanged.
		if (daishoDataset == null) {
			throw new IllegalArgumentException("email address must belong to a contact");
		}
		
		attr.set(daishoDataset.getPrimaryKey());
		attr.setDefault(false);
	}

	public DA_DaishoAttr getAttr(DO_Email_Type.E_DaishoEmailAttr attr) {
		return attrList.get(attr.def.getAttrID());
	}

	public void setAttr(DA_DaishoAttr attr) {
		// The id comes from the attribute's own type, so the new attribute replaces the list entry
		// with the same id.
		setAttr(attr.getAttrType().getAttrID(), attr);
		attr.setDefault(false);
	}

	@Override
	protected void setAttr(int id, DA_DaishoAttr attr) {
		// The cached attributes follow the list, also when clone replaces its entries.
		super.setAttr(id, attr);
		isDefaultAttr = (DA_Boolean)attrList.get(DO_Email_Type.E_DaishoEmailAttr.IS_DEFAULT.def.getAttrID());
		emailAddressAttr = (DA_String)attrList.get(DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID());
	}

	@Override
	public void linkToParent(DO_DaishoObject parent) {
		logger.debug("Linking to Parent: " + parent);
		// The parent must be a DO_Dataset, or the cast throws; a null parent reaches
		// setDaishoDataset and throws IllegalArgumentException there.
		setDaishoDataset((DO_Dataset)parent);
		
	}

	@Override
	public String getValue() {
		return getEmailAddress();
	}
	
	@Override
	public void setValue(String value) {
		setEmailAddress(value);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getEmailAddress() + " ["+ getPrimaryKey()+"]";
	}

	@Override
	public boolean isSameValues(DO_DaishoObject newObj) {
		boolean ret = false;
		
		if (newObj != null && newObj instanceof DO_Email) {
			ret = ((DO_Email)newObj).getEmailAddress().equals(getEmailAddress()) &&
					((DO_Email)newObj).isDefault() == isDefault();
		
		}
		
		return ret;
	}

}

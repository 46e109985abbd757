/*
 * Stores a dataset's website as three attributes looked up by id in the inherited attribute list:
 * the owning dataset's key, the address and a default flag. Each setter writes its attribute and
 * then calls setDefault(false) on that attribute object. getValue and setValue map the generic
 * detail value straight onto the address. linkToParent attaches the website to a parent, which
 * must be a DO_Dataset.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_Website_Type.E_DaishoWebsiteAttr;
import com.miberex.daisho.core.interfaces.IDatasetDetail;

import org.apache.log4j.Logger;

/**
 * Website address detail of a dataset, holding the address and whether it is the default one.
 */
public class DO_Website extends DO_DaishoObject implements IDatasetDetail {

	private Logger logger = Logger.getLogger(DO_Website.class);

	/**
	 * The no-argument form builds the website on the shared singleton type.
	 */
	public DO_Website() {
		this(DO_Website_Type.getInstance());
	}

	public DO_Website(final DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
	}

	public String getWebsiteAddress() {
		return ((DA_String) attrList.get(E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID())).get();
	}

	public void setWebsiteAddress(final String address) {
		final DA_String attr = (DA_String) attrList.get(E_DaishoWebsiteAttr.WEBSITE_ADDRESS.def.getAttrID());
		attr.set(address);
		attr.setDefault(false);
	}

	@Override
	public boolean isDefault() {
		return ((DA_Boolean) attrList.get(E_DaishoWebsiteAttr.IS_DEFAULT.def.getAttrID())).getBoolean();
	}

	/**
	 * This writes the IS_DEFAULT flag. It is not the same as the setDefault(false) call on the
	 * attribute object, which every setter here makes after writing a value.
	 */
	@Override
	public void setDefault(final boolean isDefault) {
		final DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoWebsiteAttr.IS_DEFAULT.def.getAttrID());
		attr.set(isDefault);
		attr.setDefault(false);
	}

	public DA_DaishoAttr getAttr(final E_DaishoWebsiteAttr attr) {
		return this.attrList.get(attr.def.getAttrID());
	}

	@Override
	public DO_Dataset getDaishoDataset() {
		// The dataset is reached through the foreign key attribute's getObj, not a separate field.
		return (DO_Dataset) ((DA_ForeignKey) attrList.get(E_DaishoWebsiteAttr.DATASET.def.getAttrID())).getObj();
	}

	@Override
	public void setDaishoDataset(final DO_Dataset daishoDataset) {
		final DA_ForeignKey attr = (DA_ForeignKey) attrList.get(E_DaishoWebsiteAttr.DATASET.def.getAttrID());
		// A website must always belong to a dataset, so null is rejected before the key is stored.
		if (daishoDataset == null)
			throw new IllegalArgumentException("Website must belong to a contact"); //$NON-NLS-1$
		attr.set(daishoDataset.getPrimaryKey());
		attr.setDefault(false);
	}

	/**
	 * A parent of another type fails the cast with ClassCastException. A null parent passes the
	 * cast and is then rejected by setDaishoDataset with IllegalArgumentException.
	 */
	@Override
	public void linkToParent(final DO_DaishoObject parent) {
		logger.debug("Linking to Parent: " + parent); //$NON-NLS-1$
		setDaishoDataset((DO_Dataset) parent);
	}

	@Override
	public String getValue() {
		return getWebsiteAddress();
	}

	/**
	 * The value is stored as given, with no parsing or check of the address.
	 */
	@Override
	public void setValue(final String value) {
		setWebsiteAddress(value);
	}
}

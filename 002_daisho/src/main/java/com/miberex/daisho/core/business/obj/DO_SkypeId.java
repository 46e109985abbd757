/*
 * Holds one Skype handle of a dataset in attribute slots keyed by the IDs that DO_SkypeId_Type
 * defines. Each accessor fetches its slot from attrList, casts it to the expected attribute class,
 * and reads or writes it. Setters also clear the attribute's default flag. linkToParent and
 * setDaishoDataset tie the record to its owning DO_Dataset through the DATASET foreign key.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.interfaces.IDatasetDetail;

import org.apache.log4j.Logger;

/**
 * Represents skype address of daisho contact
 * 
 */
public class DO_SkypeId extends DO_DaishoObject implements IDatasetDetail {
	/**
	 * Instantiates a new dO_ skype id.
	 */
	public DO_SkypeId() {
		this(DO_SkypeId_Type.getInstance());
	}

	/**
	 * Instantiates a new dO_ skype id.
	 * 
	 * @param objectType
	 *            the object type
	 */
	public DO_SkypeId(final DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
	}

	/**
	 * gets the skype id value
	 * 
	 * @return value
	 */
	public String getSkypeId() {
		// The cast assumes the SKYPE_ID slot holds a DA_String, matching its STRING definition.
		final DA_String attr = (DA_String) attrList
				.get(DO_SkypeId_Type.E_DaishoSkypeIdAttr.SKYPE_ID.def.getAttrID());
		return attr.get();
	}

	/**
	 * Sets the skype id.
	 * 
	 * @param id
	 *            the new skype id
	 */
	public void setSkypeId(final String id) {
		final DA_String attr = (DA_String) attrList.get(DO_SkypeId_Type.E_DaishoSkypeIdAttr.SKYPE_ID.def
				.getAttrID());
		attr.set(id);
		this.attrList.set(DO_SkypeId_Type.E_DaishoSkypeIdAttr.SKYPE_ID.def.getAttrID(), attr);
		attr.setDefault(false);
	}

	@Override
	public boolean isDefault() {
		final DA_Boolean attr = (DA_Boolean) attrList.get(DO_SkypeId_Type.E_DaishoSkypeIdAttr.IS_DEFAULT.def
				.getAttrID());
		return attr.getBoolean();
	}

	/**
	 * This flag is the IS_DEFAULT attribute, which marks the preferred Skype ID of a contact. It
	 * is separate from the per-attribute setDefault(false) calls.
	 */
	@Override
	public void setDefault(boolean isDefault) {
		final DA_Boolean attr = (DA_Boolean) attrList.get(DO_SkypeId_Type.E_DaishoSkypeIdAttr.IS_DEFAULT.def
				.getAttrID());
		attr.set(isDefault);
		this.attrList.set(DO_SkypeId_Type.E_DaishoSkypeIdAttr.IS_DEFAULT.def.getAttrID(), attr);
		attr.setDefault(false);
	}

	/**
	 * Gets the attr.
	 * 
	 * @param attr
	 *            the attr
	 * @return the attr
	 */
	public DA_DaishoAttr getAttr(final DO_SkypeId_Type.E_DaishoSkypeIdAttr attr) {
		return this.attrList.get(attr.def.getAttrID());
	}

	/**
	 * Sets the attr.
	 * 
	 * @param attr
	 *            the new attr
	 */
	public void setAttr(final DA_DaishoAttr attr) {
		// The slot comes from the attribute's own type ID, so this can overwrite any slot, not
		// only Skype ones.
		this.attrList.set(attr.getAttrType().getAttrID(), attr);
		attr.setDefault(false);
	}

	@Override
	public DO_Dataset getDaishoDataset() {
		final DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_SkypeId_Type.E_DaishoSkypeIdAttr.DATASET.def
				.getAttrID());
		return (DO_Dataset) attr.getObj();
	}

	@Override
	public void setDaishoDataset(DO_Dataset daishoDataset) {
		final DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_SkypeId_Type.E_DaishoSkypeIdAttr.DATASET.def
				.getAttrID());
		// A null dataset throws IllegalArgumentException and leaves the foreign key unchanged.
		if (daishoDataset == null)
			throw new IllegalArgumentException(
					"Skype ID address must belong to a contact"); //$NON-NLS-1$
		// Only the primary key is stored, and getDaishoDataset resolves it back through
		// attr.getObj().
		attr.set(daishoDataset.getPrimaryKey());
		attr.setDefault(false);
	}
	
	private Logger logger = Logger.getLogger(DO_SkypeId.class);


	@Override
	public void linkToParent(DO_DaishoObject parent) {
		logger.debug("Linking to Parent: " + parent);
		// A non-dataset parent fails this cast with ClassCastException. A null parent passes the
		// cast and is rejected by setDaishoDataset.
		setDaishoDataset((DO_Dataset) parent);
	}

	@Override
	public String getValue() {
		return getSkypeId();
	}

	@Override
	public void setValue(String value) {
		setSkypeId(value);
	}
}

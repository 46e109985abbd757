package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Key;
import com.miberex.daisho.core.business.obj.DO_RelationshipType.E_DaishoRelationshipAttr;
import com.miberex.daisho.core.utils.PrimaryKey;

/**
 * A specific kind of DaishoObject that represents a relation in the database.
 * This class holds extra functionality to handling left and right matches. This
 * object does not declare the attributes of the object, that has to be done by
 * classes that extend this class.
 * 
 */
public abstract class DO_Relationship extends DO_DaishoObject {

	/**
	 * setDefaultValues is called here as well as wherever the base class calls it, so both keys
	 * start out as placeholders.
	 */
	public DO_Relationship(DO_DaishoObjectType objectType) {
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		// Placeholder keys stand in for the two ends until real keys are assigned; subclasses must
		// declare FK_LEFT and FK_RIGHT among their attributes.
		this.setKeyLeft(DO_DaishoObject.getPlaceholderKey());
		this.setKeyRight(DO_DaishoObject.getPlaceholderKey());
	}

	/**
	 * Final so that subclasses cannot skip marking the key as non-default.
	 */
	public final void setKeyLeft(PrimaryKey id) {
		DA_Key attr = (DA_Key) this.attrList.get(E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
		attr.set(id);
		attr.setDefault(false);
	}

	public final void setKeyRight(PrimaryKey id) {
		DA_Key attr = (DA_Key) this.attrList.get(E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
		attr.set(id);
		attr.setDefault(false);
	}

	public PrimaryKey getKeyLeft() {
		DA_Key attr = (DA_Key) this.attrList.get(E_DaishoRelationshipAttr.FK_LEFT.def.getAttrID());
		return attr.getKey();
	}

	public PrimaryKey getKeyRight() {
		DA_Key attr = (DA_Key) this.attrList.get(E_DaishoRelationshipAttr.FK_RIGHT.def.getAttrID());
		return attr.getKey();
	}
}

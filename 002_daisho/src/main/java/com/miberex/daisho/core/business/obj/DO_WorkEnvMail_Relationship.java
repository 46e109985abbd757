package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_RelationshipType.E_DaishoWorkEnvMail_RelationshipAttr;
import com.miberex.daisho.core.utils.PrimaryKey;

/**
 * Link between a work environment (left key) and an email account (right key), with the flags
 * whether the account is the environment's default and whether it sends and receives there.
 */
public class DO_WorkEnvMail_Relationship extends DO_Relationship {

	public DO_WorkEnvMail_Relationship(DO_DaishoObjectType objectType) {
		super(objectType);
	}

	/**
	 * The email account is the right side of the link, so its key is the right key.
	 */
	public PrimaryKey getEmailAccountKey() {
		return getKeyRight();
	}

	public boolean isDefault() {
		return getFlag(E_DaishoWorkEnvMail_RelationshipAttr.IS_DEFAULT);
	}

	public void setDefault(boolean isDefault) {
		setFlag(E_DaishoWorkEnvMail_RelationshipAttr.IS_DEFAULT, isDefault);
	}

	public void setSend(boolean send) {
		setFlag(E_DaishoWorkEnvMail_RelationshipAttr.SEND, send);
	}

	public boolean isReceive() {
		return getFlag(E_DaishoWorkEnvMail_RelationshipAttr.RECEIVE);
	}

	public void setReceive(boolean receive) {
		setFlag(E_DaishoWorkEnvMail_RelationshipAttr.RECEIVE, receive);
	}

	/**
	 * The cast holds because all three relationship attributes are BOOLEAN.
	 */
	private boolean getFlag(E_DaishoWorkEnvMail_RelationshipAttr attr) {
		return ((DA_Boolean) attrList.get(attr.def.getAttrID())).getBoolean();
	}

	/**
	 * Every flag change marks the attribute as explicitly set.
	 */
	private void setFlag(E_DaishoWorkEnvMail_RelationshipAttr def, boolean value) {
		DA_Boolean attr = (DA_Boolean) attrList.get(def.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}
}

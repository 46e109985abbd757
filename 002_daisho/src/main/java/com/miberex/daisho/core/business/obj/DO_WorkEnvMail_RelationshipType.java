/*
 * Defines the object type for links between work environments and email accounts, as a singleton
 * built on the first getInstance call. Its constructor sets up the three boolean link attributes
 * (default, send and receive). It then enters itself in the relationship registry as the object
 * type of the work-environment-mail relationship, so that registry entry exists only after the
 * first getInstance call. createNewObj hands out relationship objects bound to this type, and the
 * handler and table name tie them to storage.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton object type for the relationship between work environments (left side) and email
 * accounts (right side), stored in table workenv_mail_rel.
 */
public class DO_WorkEnvMail_RelationshipType extends DO_RelationshipType {

	/**
	 * Extra attributes carried on each work environment - email account link.
	 */
	public enum E_DaishoWorkEnvMail_RelationshipAttr {

		/**
		 * Each constant wraps a boolean attribute definition. Ids 301 to 303 are the keys
		 * DO_WorkEnvMail_Relationship uses to find the flags in its attribute list.
		 */
		IS_DEFAULT(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 301, "is_default", "default account of the work environment", "")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SEND(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 302, "send", "account is used for sending", "")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		RECEIVE(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 303, "receive", "account is used for receiving", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		E_DaishoWorkEnvMail_RelationshipAttr(DA_AttrDef def) {
			this.def = def;
		}

		public DA_AttrDef def;

		/**
		 * Returns a new list in declaration order on each call.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoWorkEnvMail_RelationshipAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}

	private static DO_WorkEnvMail_RelationshipType instance = null;

	public static DO_WorkEnvMail_RelationshipType getInstance() {
		if (instance == null)
			instance = new DO_WorkEnvMail_RelationshipType();
		return instance;
	}

	/**
	 * The attributes are set up before the registry entry, so the type is complete once it is
	 * registered.
	 */
	private DO_WorkEnvMail_RelationshipType() {
		super(E_DaishoObjType.WORKENV_MAIL_RELATIONSHIP.id);
		initializeAttributes(E_DaishoWorkEnvMail_RelationshipAttr.getDefs(), null, null);
		Relationship_Registry.getInstance().setPart(E_DaishoRelationship.WORKENV_MAIL_RELATIONSHIP.def.id,
				E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	@Override
	public DO_WorkEnvMail_Relationship createNewObj() {
		return new DO_WorkEnvMail_Relationship(this);
	}

	@Override
	public DH_RelationshipHandler getHandler() {
		return DH_WorkEnvMail_RelationshipHandler.getInstance();
	}

	@Override
	public String getSQLTableName() {
		return "workenv_mail_rel"; //$NON-NLS-1$
	}

	/**
	 * The work environment is the left side and the account the right, which is why
	 * DO_WorkEnvMail_Relationship reads the account key with getKeyRight.
	 */
	@Override
	public DO_DaishoObjectType getLeftObjType() {
		return DO_WorkEnvironment_Type.getInstance();
	}

	@Override
	public DO_DaishoObjectType getRightObjType() {
		return DO_EmailAccount_Type.getInstance();
	}
}

package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

/**
 * DO_TagMail_RelationshipType represents the type of the relation between tags and mails
 * 
 */
public class DO_TagMail_RelationshipType extends DO_RelationshipType {
	/** The instance see Singleton pattern. */
	private static DO_TagMail_RelationshipType instance = null;

	/**
	 * Gets the single instance of DO_TagMail_RelationshipType.
	 * 
	 * @return single instance of DO_TagMail_RelationshipType
	 */
	public static DO_TagMail_RelationshipType getInstance() {
		// Lazy creation without synchronization; the constructor also registers itself in the
		// relationship registry, so it should run once.
		if (instance == null) {
			instance = new DO_TagMail_RelationshipType();
		}
		return instance;
	}

	/**
	 * Instantiates a new dO_ tag mail relationship type.
	 */
	private DO_TagMail_RelationshipType() {
		super(E_DaishoObjType.TAG_MAIL_RELATIONSHIP.id);
		// Registers this type as the object type part of the TAG_MAIL relationship so that it can
		// be found through the registry.
		Relationship_Registry
		.getInstance().setPart(
				E_DaishoRelationship.TAG_MAIL.def.id,
				E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	/** {@inheritDoc} */
	@Override
	public DO_TagMail_Relationship createNewObj() {
		return new DO_TagMail_Relationship(this);
	}
	
	/** {@inheritDoc} */
	@Override
	public DH_RelationshipHandler getHandler() {
		return DH_TagMail_RelationshipHandler.getInstance();
	}

	/** {@inheritDoc} */
	@Override
	public String getSQLTableName() {
		// Unlike DO_SkypeId_Type, this name is not upper-cased; it also forms part of the foreign
		// key constraint names.
		return "tag_mail_rel"; //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public DO_DaishoObjectType getLeftObjType() {
		// The tag is the left side, matching setTag and the FK_LEFT filter in DO_Tag.
		return DO_Tag_Type.getInstance();
	}

	/** {@inheritDoc} */
	@Override
	public DO_DaishoObjectType getRightObjType() {
		return DO_Mail_Type.getInstance();
	}

}

package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_TagNode_Mail_Relationship_Type extends DO_RelationshipType {

	/**
	 * Attribute ids 101 and 102 must stay unique within this type, because the getters look
	 * attributes up by id.
	 */
	public enum E_Daisho_TagNode_Email_Relationship_Attr {

		/** the uid of the imap message in the folder */
		UID(new DA_AttrDef(E_DA_AttrType.LONG, 101, //
				"uid", "the uid of imap message in the folder", "")), //

		/** if this relationship is marked as deleted */
		MARK_REMOVED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 102, //
				"mark_removed",	"if this relationship is marked as deleted", ""));

		

		public DA_AttrDef def;

		E_Daisho_TagNode_Email_Relationship_Attr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * The list follows the declaration order of the enum constants.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_Daisho_TagNode_Email_Relationship_Attr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}

	/** singelton instance */
	private static DO_TagNode_Mail_Relationship_Type instance = null;

	/**
	 * constructor
	 */
	private DO_TagNode_Mail_Relationship_Type() {
		// The super id comes from the object type enum, while the registry key below comes from
		// the relationship enum, so the two must stay consistent.
		super(DO_DaishoObjectType.E_DaishoObjType.TAGNODE_MAIL_RELATIONSHIP.id);

		// Attributes have to be initialized before the relationship object reads UID or
		// MARK_REMOVED from attrList.
		initializeAttributes(E_Daisho_TagNode_Email_Relationship_Attr.getDefs());

		Relationship_Registry.getInstance().setPart(
				E_DaishoRelationship.TAGNODE_MAIL_RELATIONSHIP.def.id,
				E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	/**
	 * @return the instance of the object type
	 */
	public static DO_TagNode_Mail_Relationship_Type getInstance() {
		// This lazy creation is unsynchronized, like the other singleton getters here.
		if (instance == null)
			instance = new DO_TagNode_Mail_Relationship_Type();
		return instance;
	}

	/** the name of the table in which all objects of this kind should be stored. */
	@Override
	public String getSQLTableName() {
		return "TAGNODE_MAIL_REL".toUpperCase(Locale.ENGLISH);
	}

	/** creates a new object having this type, but without any attribute values. */
	@Override
	public DO_TagNode_Mail_Relationship createNewObj() {
		return new DO_TagNode_Mail_Relationship(this);
	}

	@Override
	public DH_RelationshipHandler getHandler() {
		return DH_TagNode_Mail_Relationship_Handler.getInstance();
	}

	@Override
	public DO_DaishoObjectType getLeftObjType() {
		return DO_TagNode_Type.getInstance();
	}

	@Override
	public DO_DaishoObjectType getRightObjType() {
		return DO_Mail_Type.getInstance();
	}
}

/*
 * Singleton descriptor of the tag node object kind. It declares the attribute definitions with ids
 * 101 to 120, the two sort orders, the PERS_SCHEMA table TAGNODES, the handler and how to create
 * empty DO_TagNode objects. The private constructor feeds both enums' lists to
 * initializeAttributes, and getInstance creates the single instance on first use. Several
 * attributes tie tag nodes to other kinds through E_DaishoRelationship definitions: foreign keys
 * to a tag, a parent, a top node and an account, derived lists of children, and N:M lists of mails
 * and folder attributes in which the tag node is the LEFT part.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.AttributeOrderableDef;
import com.miberex.daisho.core.attributes.order.IOrderableDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.tools.DB.Schema;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DO_TagNode_Type extends DO_DaishoObjectType {

	/**
	 * Ids run from 101 to 120 in declaration order. Foreign keys pair with related lists over the
	 * same relationship: SUPER_TAGNODE with SUB_TAGNODES over TAGNODES_SUBTAGNODES, and
	 * MAIN_TAGNODE with ALL_SUB_TAGNODES over TAGNODE_MAINTAGNODE. Both of those keys use ON
	 * DELETE CASCADE, while TAG uses ON DELETE SET NULL.
	 */
	public enum E_DaishoTagNodeAttr {

		POSITION(new DA_AttrDef(E_DA_AttrType.INT, 101, //
				"position", "the position of the tagnode", "")), //
		/** the tag of this tagnode */
		TAG(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 102, //
				"tag", "tag of this tagnode", "ON DELETE SET NULL", E_DaishoRelationship.TAG_TAGNODES.def)), //

		/** the predefined tag id that describes that tagnode. */
		PREDEF_TAG_ID(new DA_AttrDef(E_DA_AttrType.INT, 103, //
				"predef_tag_id", "the id of the predefined tag (see E_PredefinedTag)", "")), //

		/** the parent tagnode, if the tagnode has one. May be null */
		SUPER_TAGNODE(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 104, //
				"supertagnode", "the foreign key of the eventual parent tagnode", "ON DELETE CASCADE", //
				E_DaishoRelationship.TAGNODES_SUBTAGNODES.def)), //

		/** list of all the subtagnodes associated with this tag */
		SUB_TAGNODES(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 105, //
				"subtagnodes", "virtual list of all the subtags associated with this tag", "", //
				E_DaishoRelationship.TAGNODES_SUBTAGNODES.def)), //

		/** the top tagnode of this tag. May be null */
		MAIN_TAGNODE(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 106, //
				"maintagnode", "the top tagnode foreign key of this tagnode", "ON DELETE CASCADE", //
				E_DaishoRelationship.TAGNODE_MAINTAGNODE.def)), //

		/** all the subtagnodes (even indirect) associated with this tagnode */
		ALL_SUB_TAGNODES(new DA_AttrDef(E_DA_AttrType.RELATED_LIST, 107, //
				"all_subtagnodes",
				"virtual list of all subtagnodes (even indirect) associated with this tagnode", "", //
				E_DaishoRelationship.TAGNODE_MAINTAGNODE.def)), //

		IS_DEFAULT(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 108, //
				"is_default", "is this the default tagnode of the contact", "")), //

		/**
		 * N:M list over TAGNODE_MAIL_RELATIONSHIP with the tag node as LEFT, matching
		 * DO_TagNode_Mail_Relationship_Type, whose left object type is DO_TagNode_Type; the link
		 * rows hold the UID and removal flag.
		 */
		EMAILS(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 109, //
				"emails",
				"imap messages for this tag node",
				"", //
				E_DaishoRelationship.TAGNODE_MAIL_RELATIONSHIP.def, E_RelationshipPart.LEFT)), //

		IS_IMAP(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 110, //
				"is_imap", "if this tag node presents a imap folder", "")), //

		LAST_SYNC_DATE(new DA_AttrDef(E_DA_AttrType.TIMESTAMP, 111, //
				"last_sync_date", "the timestamp of last sync", "")), //

		UID_NEXT_LOCAL(new DA_AttrDef(E_DA_AttrType.LONG, 112, //
				"uid_next_local", "uid for next new incoming message for local tagnode", "")), //

		/**
		 * ON DELETE SET NULL keeps the tag node when its account is deleted and only clears this
		 * key.
		 */
		ACCOUNT(new DA_AttrDef(E_DA_AttrType.FOREIGN_KEY, 113, //
				"account", "the account this tagnode belongs to", "ON DELETE SET NULL",
				E_DaishoRelationship.ACCOUNT_TAGNODE_RELATIONSHIP.def)), //

		IS_SUBSCRIBED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 114, //
				"is_subscribed", "if related folder is set subscribed on server", "")), //

		FULLNAME(new DA_AttrDef(E_DA_AttrType.STRING, 115, //
				"fullname", "full name of the folder on server", "", 256)), //

		URLNAME(new DA_AttrDef(E_DA_AttrType.STRING, 116, //
				"urlname", "urlname of the folder on server", "", 256)), //

		IS_IMAP_DELETED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 117, //
				"imap_del", "if marked as deleted only imap use", "")), //

		LOCAL_MODIFIED(new DA_AttrDef(E_DA_AttrType.BOOLEAN, 118, //
				"local_modi", "if marked as local modified only imap use", "")), //
				
		/**
		 * Same N:M pattern as EMAILS, here over TAGNODE_FOLDERATTR_RELATIONSHIP, whose type object
		 * puts the tag node on the left and DO_FolderAttribute_Type on the right.
		 */
		ATTRIBUTES(new DA_AttrDef(E_DA_AttrType.NM_RELATED_LIST, 119, //
				"attributes",
				"attributes for imap folder",
				"", //
				E_DaishoRelationship.TAGNODE_FOLDERATTR_RELATIONSHIP.def,
				E_RelationshipPart.LEFT)), //

		UID_NEXT_SERVER(new DA_AttrDef(E_DA_AttrType.LONG, 120, //
				"uid_next_server", "store uid next pf server folder", "")); //

		public DA_AttrDef def;

		E_DaishoTagNodeAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Returns a new list in declaration order, for example POSITION (101) first and
		 * UID_NEXT_SERVER (120) last.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoTagNodeAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
	}

	public enum E_TagNodeOrderables {
		POSITION(new AttributeOrderableDef(new DA_AttrDef[] { E_DaishoTagNodeAttr.POSITION.def })), //
		/**
		 * NAME sorts by the TAG foreign key attribute, not by a string held on the tag node
		 * itself.
		 */
		NAME(new AttributeOrderableDef(new DA_AttrDef[] { E_DaishoTagNodeAttr.TAG.def }));

		public final IOrderableDef def;

		E_TagNodeOrderables(IOrderableDef def) {
			this.def = def;
		}

		/**
		 * @return all the orderable defs of this object type in an array
		 */
		public static IOrderableDef[] getOrderableDefs() {
			E_TagNodeOrderables[] values = values();
			// One slot per constant in enum order, so index 0 holds POSITION and index 1 holds
			// NAME.
			IOrderableDef[] ret = new IOrderableDef[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = values[i].def;
			}
			return ret;
		}
	}

	/**
	 * constructor
	 */
	private DO_TagNode_Type() {
		super(DO_DaishoObjectType.E_DaishoObjType.TAGNODE.id);
		// Passes no index definitions, unlike DO_Tag_Type, which also passes E_TagIndices.
		initializeAttributes(E_DaishoTagNodeAttr.getDefs(), E_TagNodeOrderables.getOrderableDefs());
	}

	/** singelton instance */
	private static DO_TagNode_Type instance = null;

	/**
	 * @return the instance of the object type
	 */
	public static DO_TagNode_Type getInstance() {
		if (instance == null)
			instance = new DO_TagNode_Type();
		return instance;
	}

	@Override
	public DH_DaishoObjectHandler getHandler() {
		return DH_TagNode_Handler.getInstance();
	}

	/** the name of the table in which all objects of this kind should be stored. */
	@Override
	public String getSQLTableName() {
		// Yields TAGNODES; Locale.ENGLISH keeps the upper-casing the same under any default
		// locale.
		return "TagNodes".toUpperCase(Locale.ENGLISH);
	}

	@Override
	public Schema getSQLSchema() {
		return Schema.PERS_SCHEMA;
	}

	/** creates a new object having this type, but without any attribute values. */
	@Override
	public DO_TagNode createNewObj() {
		return new DO_TagNode(this);
	}

}

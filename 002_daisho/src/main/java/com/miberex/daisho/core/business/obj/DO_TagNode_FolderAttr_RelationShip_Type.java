/*
 * Singleton descriptor for the link between a tag node (left side) and a folder attribute (right
 * side). It names the link table, creates empty link objects and hands out the matching handler.
 * The first getInstance call builds the one instance, and its constructor registers it in
 * Relationship_Registry as the REL_OBJECT_TYPE part of TAGNODE_FOLDERATTR_RELATIONSHIP, so that
 * registry entry exists only after getInstance has run once.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.Locale;

public class DO_TagNode_FolderAttr_RelationShip_Type extends DO_RelationshipType {

	private static DO_TagNode_FolderAttr_RelationShip_Type instance = null;

	private DO_TagNode_FolderAttr_RelationShip_Type() {
		super(E_DaishoRelationship.TAGNODE_FOLDERATTR_RELATIONSHIP.def.id);
		Relationship_Registry.getInstance().setPart(
				E_DaishoRelationship.TAGNODE_FOLDERATTR_RELATIONSHIP.def.id,
				E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	public static DO_TagNode_FolderAttr_RelationShip_Type getInstance() {
		if (instance == null) {
			instance = new DO_TagNode_FolderAttr_RelationShip_Type();
		}
		return instance;
	}

	 @Override
		public DO_TagNode_FolderAttr_Relationship createNewObj() {
			return new DO_TagNode_FolderAttr_Relationship(this);
		}
		
		@Override
		public DH_RelationshipHandler getHandler() {
			return DH_TagNode_FolderAttr_Relationship_Handler.getInstance();
		}

		/** the name of the table in which all objects of this kind should be stored. */
		@Override
		public String getSQLTableName() {
			// Upper-casing with Locale.ENGLISH keeps the result the same under any default locale;
			// this literal is already upper case, so it stays TAGNODE_FOLDERATTR_REL.
			return "TAGNODE_FOLDERATTR_REL".toUpperCase(Locale.ENGLISH);
		}

		@Override
		public DO_DaishoObjectType getLeftObjType() {
			return DO_TagNode_Type.getInstance();
		}

		@Override
		public DO_DaishoObjectType getRightObjType() {
			return DO_FolderAttribute_Type.getInstance();
		}
}

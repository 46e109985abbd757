/*
 * Defines the relationship object type joining contact groups on the left side and contacts on the
 * right, stored in the contactgroup_contact_rel table. Its attribute enum has no constants, so the
 * attribute list it passes on is empty. Building the single instance also registers it in
 * Relationship_Registry as the object type of the CONTACTGROUP_CONTACT_RELATIONSHIP relationship.
 * That registry entry therefore exists only after getInstance has been called.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.LinkedList;
import java.util.List;

public class DO_ContactGroup_Contact_RelationshipType extends
		DO_RelationshipType {

	public enum E_Daisho_ContactGroup_Contact_RelationshipAttr {
		;

		public DA_AttrDef def;

		private E_Daisho_ContactGroup_Contact_RelationshipAttr(DA_AttrDef def) {
			this.def = def;
		}

		/**
		 * Returns a List of Attribute Definitions for the Initializer.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();

			for (E_Daisho_ContactGroup_Contact_RelationshipAttr a : E_Daisho_ContactGroup_Contact_RelationshipAttr
					.values()) {
				ret.add(a.def);
			}

			return ret;
		}
	}

	private static DO_ContactGroup_Contact_RelationshipType instance = null;

	/**
	 * The instance is created on the first call and reused afterwards, so the registration in the
	 * constructor is made once while instance stays set.
	 */
	public static DO_ContactGroup_Contact_RelationshipType getInstance() {
		if (instance == null) {
			instance = new DO_ContactGroup_Contact_RelationshipType();
		}
		return instance;
	}

	private DO_ContactGroup_Contact_RelationshipType() {
		super(E_DaishoObjType.CONTACTGROUP_CONTACT_RELATIONSHIP.id);
		initializeAttributes(
				E_Daisho_ContactGroup_Contact_RelationshipAttr.getDefs(),
				null, null);
		Relationship_Registry.getInstance().setPart(
				E_DaishoRelationship.CONTACTGROUP_CONTACT_RELATIONSHIP.def.id,
				E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	@Override
	public DO_ContactGroup_Contact_Relationship createNewObj() {
		return new DO_ContactGroup_Contact_Relationship(this);
	}

	@Override
	public DH_RelationshipHandler getHandler() {
		return DH_ContactGroup_Contact_RelationshipHandler.getInstance();
	}

	@Override
	public String getSQLTableName() {
		return "contactgroup_contact_rel";
	}

	@Override
	public DO_DaishoObjectType getLeftObjType() {
		return DO_ContactGroup_Type.getInstance();
	}

	@Override
	public DO_DaishoObjectType getRightObjType() {
		return DO_Contact_Type.getInstance();
	}
}

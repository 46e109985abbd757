/*
 * Describes the relationship type that links actions (left side) to contacts (right side). It is a
 * lazily built singleton that declares six attributes stored per link and hands them to the base
 * type: participant role, invitation status, invitation channel, two date/time values and a
 * comma-separated address string. Building the instance also registers it in Relationship_Registry
 * as the object-type part of the action-contacts relationship, so that registration happens only
 * once getInstance has been called.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.Relationship_Registry;

import java.util.LinkedList;
import java.util.List;

public class DO_ActionContacts_RelationshipType extends DO_RelationshipType {
	
	/**
	 * Each constant wraps one attribute definition carrying a number from 301 to 306. The three
	 * CODESTABLEFIX entries draw their allowed values from the named code tables through
	 * Cal_Codestables.
	 */
	public enum E_DaishoActionContacts_RelationshipAttr {
		
		PARTICIPANT_ROLE ( new DA_AttrDef( E_DA_AttrType.CODESTABLEFIX, 301,"role","required or optional", "meet_part_roles" , "" ,Cal_Codestables.getInstance())),
		INVITE_STATUS ( new DA_AttrDef( E_DA_AttrType.CODESTABLEFIX, 302,"status","invited, accepted or not invited", "meet_part_status" , "" ,Cal_Codestables.getInstance())),
		INVITE_VIA ( new DA_AttrDef( E_DA_AttrType.CODESTABLEFIX, 303,"via","email or DAISHO", "meet_invit_channel" , "" ,Cal_Codestables.getInstance())),
		STATUS_CHANGED ( new DA_AttrDef( E_DA_AttrType.DATETIME, 304,"changed","date/time of invitation changed" , "")),
		TIME_STAMP ( new DA_AttrDef( E_DA_AttrType.DATETIME, 305,"stamp","date/time of latest stored update" , "")),
		ALL_EMAIL_ADDRESSES ( new DA_AttrDef( E_DA_AttrType.STRING, 306,"all_email_addresses","comma separated all email addresses" , "" , 256));
		
		E_DaishoActionContacts_RelationshipAttr( DA_AttrDef def) {
			this.def = def;
		}
		public DA_AttrDef def;
		
		/**
		 * Builds a new list on each call in declaration order, so reordering the constants changes
		 * the order handed to initializeAttributes.
		 */
		public static List<DA_AttrDef> getDefs() {
			List<DA_AttrDef> ret = new LinkedList<DA_AttrDef>();
			for (E_DaishoActionContacts_RelationshipAttr attr : values()) {
				ret.add(attr.def);
			}
			return ret;
		}
		
	}
	
	private static DO_ActionContacts_RelationshipType instance=null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the
	 * constructor's registry side effect runs once.
	 */
	public static DO_ActionContacts_RelationshipType getInstance() {
		if ( instance == null ) 
			instance = new DO_ActionContacts_RelationshipType();
		return instance;
	}
	
	private DO_ActionContacts_RelationshipType()
	{
		super(E_DaishoObjType.ACTION_CONTACT_RELATIONSHIP.id);
		// Passing null for the orderable and index definitions means this type declares none of
		// its own.
		initializeAttributes(E_DaishoActionContacts_RelationshipAttr.getDefs(), null, null);
		Relationship_Registry.getInstance().setPart(E_DaishoRelationship.ACTION_CONTACTS_RELATIONSHIP.def.id, E_RelationshipPart.REL_OBJECT_TYPE, this);
	}

	@Override
	public DO_ActionContacts_Relationship createNewObj() {
		return new DO_ActionContacts_Relationship( this );
	}
	
	@Override
	public DH_RelationshipHandler getHandler() {
		return DH_ActionContact_RelationshipHandler.getInstance();
	}

	@Override
	public String getSQLTableName() {
		return "actions_contacts_rel";
	}

	/**
	 * Actions are the left side, which matches the LEFT part given to the CONTACTS list attribute
	 * in DO_Action_Type.
	 */
	@Override
	public DO_DaishoObjectType getLeftObjType() {
		return DO_Action_Type.getInstance();
	}

	@Override
	public DO_DaishoObjectType getRightObjType() {
		return DO_Contact_Type.getInstance();
	}
	
}

/*
 * Links an action with a contact taking part in it. It stores role, invitation status, invitation
 * channel, two timestamps and email addresses as attributes found in attrList by IDs from
 * DO_ActionContacts_RelationshipType. New objects get default codes from named Cal_Codestables
 * tables and the current time. Int codes are stored as decimal strings, and each setter then
 * clears the attribute's default flag. Email addresses are kept as one comma-separated string.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.codestable.Cal_Codestables;

import java.util.GregorianCalendar;

public class DO_ActionContacts_Relationship
	extends DO_Relationship {

	public DO_ActionContacts_Relationship(DO_DaishoObjectType objectType) {
		super(objectType);
		// Defaults are applied as soon as the object is built, so the codestables must be
		// available whenever one is created.
		setDefaultValues();
	}

	@Override
	public void setDefaultValues() {
		
		DA_CodestableFix attrRole = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.PARTICIPANT_ROLE.def.getAttrID());
		// Picks the first entry of meet_part_roles, the third entry (index 2) of meet_part_status
		// and the first entry of meet_invit_channel. Each table needs at least that many entries,
		// or get throws IndexOutOfBoundsException. Unlike the setters, these assignments leave the
		// default flag alone.
		attrRole.set(Cal_Codestables.getInstance().getCodestable("meet_part_roles").get(0).getCode());
		
		DA_CodestableFix attrInvite = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_STATUS.def.getAttrID());
		attrInvite.set(Cal_Codestables.getInstance().getCodestable("meet_part_status").get(2).getCode());

		DA_CodestableFix attrVia = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_VIA.def.getAttrID());
		attrVia.set(Cal_Codestables.getInstance().getCodestable("meet_invit_channel").get(0).getCode());
		
		DA_DateTime attrChanged = (DA_DateTime) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.STATUS_CHANGED.def.getAttrID());
		// Both timestamps start at the moment of creation.
		attrChanged.set(new GregorianCalendar());

		DA_DateTime attrTStamp = (DA_DateTime) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.TIME_STAMP.def.getAttrID());
		attrTStamp.set(new GregorianCalendar());
	}

	public String getPresence() {
		// Presence and role share the PARTICIPANT_ROLE attribute, so setPresence and setRole
		// overwrite each other, and getPresence and getRole return the same value.
		return ((DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.PARTICIPANT_ROLE.def.getAttrID())).getValue();
	}

	public void setPresence(int code) {
		DA_CodestableFix attr = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.PARTICIPANT_ROLE.def.getAttrID()); 
		// For example, setPresence(2) stores the string "2".
		attr.set(String.valueOf(code));
		attr.setDefault(false);
	}

	public String getInvitation() {
		return ((DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_STATUS.def.getAttrID())).getValue();
	}
	public String getInvitationKey() {
		// Reads the key of the same INVITE_STATUS attribute, while getInvitation reads its value.
		return ((DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_STATUS.def.getAttrID())).getKey();
	}
	
	public void setInvitation(int code) {
		DA_CodestableFix attr = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_STATUS.def.getAttrID()); 
		attr.set(String.valueOf(code));
		attr.setDefault(false);
	}
	
	public String[] getAllEmailAddresses() {
		DA_String attr = (DA_String) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.ALL_EMAIL_ADDRESSES.def.getAttrID()); 
		// The empty check is needed because "".split(",") returns a one-element array holding an
		// empty string, not an empty array. A stored "A,B" yields two elements.
		if (attr.get().isEmpty()) {
			return new String[0];
		}
		
		return attr.get().split(",");
	}
	
	public void clearAllEmailAddresses() {
		DA_String attr = (DA_String) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.ALL_EMAIL_ADDRESSES.def.getAttrID()); 
		attr.set("");
		attr.setDefault(false);
	}
	
	public void addEmailAddress(String email) {
		DA_String attr = (DA_String) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.ALL_EMAIL_ADDRESSES.def.getAttrID()); 
		// Adds a comma before every address after the first, so adding "A" and then "B" stores
		// "A,B". An address already present is appended again.
		if (attr.get().isEmpty()) {
			attr.set(email);
		}
		else {
			attr.set(attr.get() + "," + email);
		}
		attr.setDefault(false);
	}
	
	public void setRole(int code) {
		DA_CodestableFix attr = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.PARTICIPANT_ROLE.def.getAttrID()); 
		attr.set(String.valueOf(code));
		attr.setDefault(false);
	}
	
	public String getRole() {
		return ((DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.PARTICIPANT_ROLE.def.getAttrID())).getValue();
	}
	
	public String getVia() {
		return ((DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_VIA.def.getAttrID())).getValue();
	}

	public void setVia(int code) {
		DA_CodestableFix attr = (DA_CodestableFix) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.INVITE_VIA.def.getAttrID()); 
		attr.set(String.valueOf(code));
		attr.setDefault(false);
	}
	
	public GregorianCalendar getChanged() {
		return ((DA_DateTime) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.STATUS_CHANGED.def.getAttrID())).getObj();
	}

	public void setChanged(GregorianCalendar date) {
		DA_DateTime attr = (DA_DateTime) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.STATUS_CHANGED.def.getAttrID()); 
		attr.set(date);
		attr.setDefault(false);
	}
	
	public GregorianCalendar getTimeStamp() {
		return ((DA_DateTime) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.TIME_STAMP.def.getAttrID())).getObj();
	}

	public void setTimeStamp(GregorianCalendar date) {
		DA_DateTime attr = (DA_DateTime) attrList.get(DO_ActionContacts_RelationshipType.E_DaishoActionContacts_RelationshipAttr.TIME_STAMP.def.getAttrID()); 
		attr.set(date);
		attr.setDefault(false);
	}

	@Override
	public boolean isModified() {
		// Reports false whatever the setters have changed.
		return false;
	}
	
	public void deleted(DO_DaishoObject daishoObj){
	}
}

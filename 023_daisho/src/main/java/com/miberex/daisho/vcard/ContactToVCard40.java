/*
 * Builds on the 3.0 conversion for vCard 4.0: setValues runs the 2.1 and 3.0 steps, then appends
 * the 4.0 hooks, most of which are empty. setGender is overridden to write a Sex property, and
 * setLanguage is overridden to add nothing; the base setValues dispatches to these overrides too.
 * A separate setTelephones overload builds TEL properties from explicit type lists and marks the
 * default phone as preferred.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.interfaces.E_Contact_Gender_Type;
import com.miberex.daisho.v.card.prefs.VCardVersion;
import com.miberex.daisho.vcard.properties.Sex;
import com.miberex.daisho.vcard.properties.Telephones;

import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.parameter.Type;
import net.fortuna.ical4j.vcard.property.Telephone;

public class ContactToVCard40 extends ContactToVCard30 {

	
	public ContactToVCard40(DO_Contact contact){
		// Passing v40 makes the base setVersion write the 4.0 version.
		this(contact,VCardVersion.v40);
	}

	protected ContactToVCard40(DO_Contact contact, VCardVersion version){
		super(contact,version);
	}
	
	@Override
	protected void setValues(DO_Contact contact,
			ArrayList<Property> properties) {
		super.setValues(contact,properties);
		setKind(contact,properties);
		setGender(contact,properties);
		setLanguage(contact,properties);
		setDDay(contact,properties);
		setBirth(contact,properties);
		setDeath(contact,properties);
		setFBUrl(contact,properties);
		setCalAdrUri(contact,properties);
		setCalUri(contact,properties);
	}
	
	protected void setKind(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	@Override
	protected void setGender(DO_Contact contact,
			ArrayList<Property> properties) {
		// A null gender maps to UNKNOWN, MALE maps to MALE, and every other value maps to FEMALE.
		E_Contact_Gender_Type gender=contact.getGender();
		Sex.Type type;
		if (gender==null) {
			type=Sex.Type.UNKNOWN;
		} else {
			type=(gender==E_Contact_Gender_Type.MALE)?Sex.Type.MALE:Sex.Type.FEMALE;
		}
		Sex sex=new Sex(type);
		properties.add(sex);
	}
	
	@Override
	protected void setLanguage(DO_Contact contact,
			ArrayList<Property> properties) {
		// The language is read, but no property is added, so this version writes no language
		// property.
		contact.getLanguage();
	}
	
	protected void setDDay(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setBirth(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setDeath(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setFBUrl(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setCalAdrUri(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setCalUri(DO_Contact contact,
			ArrayList<Property> properties) {
	}
	
	protected void setTelephones(Group group, Type workOrHome,
			Type cellOrFax, List<DO_Telephone> phones, ArrayList<Property> properties) {
		// The default telephone also gets the PREF type.
		ArrayList<Type> types=new ArrayList<Type>(2);
		types.add(workOrHome);
		if (cellOrFax!=null) types.add(cellOrFax);
		for (DO_Telephone phone : phones) {
			boolean pref=phone.isDefault();
			Type[] typeArray;
			if (pref) {
				// The array has one spare slot. Because the array is larger than the list, toArray
				// fills the leading slots and sets the spare to null, then PREF overwrites it.
				typeArray=new Type[types.size()+1];
				types.toArray(typeArray);
				typeArray[types.size()]=Type.PREF;
			} else {
				typeArray=new Type[types.size()];
				types.toArray(typeArray);
			}
			String value=phone.getPersonalFormat();
			Telephone telephone=Telephones.create(group,value,typeArray);
			properties.add(telephone);
		}
	}
}

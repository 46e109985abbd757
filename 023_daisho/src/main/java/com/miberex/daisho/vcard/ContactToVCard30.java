/*
 * Extends the 2.1 conversion for vCard 3.0. The base properties are produced first and the 3.0
 * hooks run afterwards, so their properties follow the base ones. Of these hooks only setProdid
 * adds anything; the others are empty for subclasses to override.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.update.util.UpdateUtils;
import com.miberex.daisho.v.card.prefs.VCardVersion;

import java.util.ArrayList;
import java.util.Locale;

import net.fortuna.ical4j.vcard.Property;
import net.fortuna.ical4j.vcard.property.ProdId;

public class ContactToVCard30 extends ContactToVCard21 {

	public static final String PRODID_OWNER="-//DAISHO BLACKSMITH//DAISHO v";
	
	public ContactToVCard30(DO_Contact contact){
		// Passing v30 makes the base setVersion write the 3.0 version.
		this(contact,VCardVersion.v30);
	}
	
	protected ContactToVCard30(DO_Contact contact, VCardVersion version){
		super(contact,version);
	}
	
	@Override
	protected void setValues(DO_Contact contact,
			ArrayList<Property> properties) {
		super.setValues(contact,properties);
		setSource(contact,properties);
		setName(contact,properties);
		setProfile(contact,properties);
		setCategories(contact,properties);
		setClass(contact,properties);
		setNickname(contact,properties);
		setProdid(contact,properties);
		setSortString(contact,properties);
	}
	
	protected void setSource(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setName(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setProfile(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setCategories(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setClass(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setNickname(DO_Contact contact,
			ArrayList<Property> properties) {
	}

	protected void setProdid(DO_Contact contact,
			ArrayList<Property> properties) {
		// The identifier is PRODID_OWNER, then the software version, then "//", then the
		// upper-cased language of the JVM default locale. For example, with a German default
		// locale it ends in "//DE". The contact's own language is not used here.
		String version=UpdateUtils.getSoftwareVersion();
		String lang=Locale.getDefault().getLanguage().toUpperCase();
		String identifier=PRODID_OWNER+version+"//"+lang;
		ProdId prodId=new ProdId(identifier);
		properties.add(prodId);
	}

	protected void setSortString(DO_Contact contact,
			ArrayList<Property> properties) {

	}
	
}

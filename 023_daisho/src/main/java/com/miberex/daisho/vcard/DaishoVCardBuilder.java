/*
 * Parses vCard text into an ical4j VCard that recognises Daisho's extensions. The constructor
 * prepares three registries: groups DS0 to DS9, the Daisho extended property names, and a list of
 * type parameters in upper and lower case. It then turns on relaxed parsing and wraps the reader
 * in a VCardBuilder, and build() does the actual parsing. The group names match those
 * ContactToVCard21 writes for datasets other than the default business one.
 */
package com.miberex.daisho.vcard;

import com.miberex.daisho.vcard.properties.ExtendedParameterFactory;
import com.miberex.daisho.vcard.properties.ExtendedPropertyFactory;

import java.io.IOException;
import java.io.Reader;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.util.CompatibilityHints;
import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.GroupRegistry;
import net.fortuna.ical4j.vcard.ParameterFactory;
import net.fortuna.ical4j.vcard.ParameterFactoryRegistry;
import net.fortuna.ical4j.vcard.PropertyFactory;
import net.fortuna.ical4j.vcard.PropertyFactoryRegistry;
import net.fortuna.ical4j.vcard.VCard;
import net.fortuna.ical4j.vcard.VCardBuilder;

public class DaishoVCardBuilder {

	/**
	 * Each name here is registered twice, as given and lower-cased, so both "work" and "WORK" in
	 * the input map to an ExtendedParameterFactory.
	 */
	final String parameters[]={
		"HOME",
		"WORK",
		"MSG",
		"PREF",
		"VOICE",
		"FAX",
		"CELL",
		"VIDEO",
		"PAGER",
		"BBS",
		"MODEM",
		"CAR",
		"ISDN",
		"PCS",
		"INTERNET",
		"X400",
		"DOM",
		"INTL",
		"POSTAL",
		"PARCEL",
		"X-FUNAMBOL-INSTANTMESSENGER",
	};
	
		
	// ===========================
	// These properties are the ones
	// extended for Daisho.
	// ===========================
	final String properties[]={
		DaishoVCardType.DAISHO_AOW.toXString(),
		DaishoVCardType.DAISHO_AP.toXString(),
		DaishoVCardType.DAISHO_DS.toXString(),
		DaishoVCardType.DAISHO_DS_DEF.toXString(),
		DaishoVCardType.DAISHO_DS_TYPE.toXString(),
		DaishoVCardType.DAISHO_GE.toXString(),
		DaishoVCardType.DAISHO_GL.toXString(),
		DaishoVCardType.DAISHO_IND.toXString(),
		DaishoVCardType.DAISHO_LANG.toXString(),
		DaishoVCardType.DAISHO_LVL.toXString(),
		DaishoVCardType.DAISHO_SAL.toXString(),
		DaishoVCardType.SKYPE.toXString(),
		DaishoVCardType.GENDER.toXString(),
	};
	
	// ===========================
	// The groups are used for the
	// datasets in Daisho.
	// ===========================
	final String groups[]={
		ContactToVCard21.DATASET_GROUP_PREFIX+"0",
		ContactToVCard21.DATASET_GROUP_PREFIX+"1",
		ContactToVCard21.DATASET_GROUP_PREFIX+"2",
		ContactToVCard21.DATASET_GROUP_PREFIX+"3",
		ContactToVCard21.DATASET_GROUP_PREFIX+"4",
		ContactToVCard21.DATASET_GROUP_PREFIX+"5",
		ContactToVCard21.DATASET_GROUP_PREFIX+"6",
		ContactToVCard21.DATASET_GROUP_PREFIX+"7",
		ContactToVCard21.DATASET_GROUP_PREFIX+"8",
		ContactToVCard21.DATASET_GROUP_PREFIX+"9",
	};
	
	
	/**
	 * Bound to the reader passed to the constructor; build() only delegates to it.
	 */
	final VCardBuilder builder;
	
	public DaishoVCardBuilder(Reader reader){
		// The array fields are initialised before the constructor body runs, so these helpers can
		// iterate them.
		GroupRegistry groupRegistry=getGroupRegistry();
		PropertyFactoryRegistry propertyRegistry=getPropertyRegistry();
		ParameterFactoryRegistry paramterRegistry=getParamterRegistry();
		// The hint is set through a static call, so it applies to later ical4j parsing in the same
		// JVM, not just to this builder.
		CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
		builder=new VCardBuilder(reader,groupRegistry,propertyRegistry,paramterRegistry);
	}
	
	public VCard build() throws IOException, ParserException{
		return builder.build();
	}
	
	/**
	 * Registers one Group per listed name. Only DS0 to DS9 are listed, which covers the first ten
	 * dataset indexes that ContactToVCard21 can produce.
	 */
	private GroupRegistry getGroupRegistry() {
		GroupRegistry groupRegistry=new GroupRegistry();
		for (String groupName : groups){
			Group group=new Group(groupName);
			groupRegistry.register(groupName, group);
		}
		return groupRegistry;
	}

	/**
	 * Each Daisho property name gets its own ExtendedPropertyFactory, constructed with that name.
	 */
	private PropertyFactoryRegistry getPropertyRegistry() {
		PropertyFactoryRegistry propertyRegistry=new PropertyFactoryRegistry();
		for (String property : properties){
			PropertyFactory factory=new ExtendedPropertyFactory(property);
			propertyRegistry.register(property, factory);
		}
		return propertyRegistry;
	}

	private ParameterFactoryRegistry getParamterRegistry() {
		ParameterFactoryRegistry parameterRegistry=new ParameterFactoryRegistry();
		for (String param : parameters){
			ParameterFactory factory=new ExtendedParameterFactory(param);
			parameterRegistry.register(param, factory);
			// The lower-case variant gets a factory built with the lower-case name, not a shared
			// instance.
			String lowerParam=param.toLowerCase();
			ParameterFactory factoryLowerCase=new ExtendedParameterFactory(lowerParam);
			parameterRegistry.register(lowerParam, factoryLowerCase);
		}
		return parameterRegistry;
	}
	
}

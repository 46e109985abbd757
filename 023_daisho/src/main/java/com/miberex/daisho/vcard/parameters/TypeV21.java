/*
 * Defines vCard 2.1 TYPE parameter values as shared Type constants, including one extended
 * messenger type. getType resolves a parameter string to its constant through a lookup map. The
 * map is built on first use from each constant's value.
 */
package com.miberex.daisho.vcard.parameters;

import java.util.HashMap;

import net.fortuna.ical4j.vcard.parameter.Type;

/**
 * vCard 2.1 TYPE values. getValue gives back the raw value string, and getType looks a value up by
 * that same string.
 */
public class TypeV21 {

	public static final Type DOM = new Type("DOM");
	public static final Type POSTAL = new Type("POSTAL");
	public static final Type PARCEL = new Type("PARCEL");
	public static final Type HOME = new Type("HOME");
	public static final Type WORK = new Type("WORK");
	public static final Type PREF = new Type("PREF");
	public static final Type FAX = new Type("FAX");
	public static final Type CELL = new Type("CELL");
	public static final Type VOICE = new Type("VOICE");
	public static final Type CAR = new Type("CAR");
	public static final Type PAGER = new Type("PAGER");
	public static final Type INTERNET = new Type("INTERNET");
	/**
	 * Stored in the map under its full extended value string, so only that exact string resolves
	 * to this constant.
	 */
	public static final Type SKYPE_ID = new Type("X-FUNAMBOL-INSTANTMESSENGER");

	
	/**
	 * Null until getTypeMap first runs; after that it holds one entry per constant above.
	 */
	private static HashMap<String, Type> map = null;
	
	/**
	 * Lookups are exact and case-sensitive; an unknown value, or "home" in lower case, gives null.
	 */
	public static Type getType(String type) {
		HashMap<String, Type> map = getTypeMap();
		return(map.get(type));
	}

	/**
	 * Lazily fills the map on first call. Any new constant must also be added here, or getType
	 * will not find it.
	 */
	private static HashMap<String, Type> getTypeMap() {
		if(map == null){
			map = new HashMap<String, Type>();
			
			map.put(DOM.getValue(), DOM);
			map.put(POSTAL.getValue(), POSTAL);
			map.put(PARCEL.getValue(), PARCEL);
			map.put(HOME.getValue(), HOME);
			map.put(WORK.getValue(), WORK);
			map.put(PREF.getValue(), PREF);
			map.put(FAX.getValue(), FAX);
			map.put(CELL.getValue(), CELL);
			map.put(VOICE.getValue(), VOICE);
			map.put(CAR.getValue(), CAR);
			map.put(PAGER.getValue(), PAGER);
			map.put(INTERNET.getValue(), INTERNET);
			map.put(SKYPE_ID.getValue(), SKYPE_ID);
		}
		
		return map;
	}
}

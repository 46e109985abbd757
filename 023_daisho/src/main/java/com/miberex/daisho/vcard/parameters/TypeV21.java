package com.miberex.daisho.vcard.parameters;

import java.util.HashMap;

import net.fortuna.ical4j.vcard.parameter.Type;

/**
 * vCard 2.1 TYPE values. toString gives back the raw value string, and getType looks a value up by
 * that same string.
 */
public class TypeV21 extends Type {

	private static final long serialVersionUID = 3083937936716202967L;

	public static final TypeV21 DOM = new TypeV21("DOM");
	public static final TypeV21 POSTAL = new TypeV21("POSTAL");
	public static final TypeV21 PARCEL = new TypeV21("PARCEL");
	public static final TypeV21 HOME = new TypeV21("HOME");
	public static final TypeV21 WORK = new TypeV21("WORK");
	public static final TypeV21 PREF = new TypeV21("PREF");
	public static final TypeV21 FAX = new TypeV21("FAX");
	public static final TypeV21 CELL = new TypeV21("CELL");
	public static final TypeV21 VOICE = new TypeV21("VOICE");
	public static final TypeV21 CAR = new TypeV21("CAR");
	public static final TypeV21 PAGER = new TypeV21("PAGER");
	public static final TypeV21 INTERNET = new TypeV21("INTERNET");
	/**
	 * Kept under the X-FUNAMBOL-INSTANTMESSENGER extension name, which is what appears in the card
	 * text.
	 */
	public static final TypeV21 SKYPE_ID = new TypeV21("X-FUNAMBOL-INSTANTMESSENGER");

	final String type;

	public TypeV21(String value) {
		super(value);
		type = value;
	}

	public String toString() {
		return type;
	}

	
	private static HashMap<String, TypeV21> map = null;
	
	/**
	 * Returns null for any value not in the list; the lookup is case-sensitive, so "home" does not
	 * match HOME.
	 */
	public static TypeV21 getType(String type) {
		HashMap<String, TypeV21> map = getTypeMap();
		return(map.get(type));
	}

	/**
	 * Built lazily on first use with no locking, so two threads could each build the map; the
	 * contents would be the same either way.
	 */
	private static HashMap<String, TypeV21> getTypeMap() {
		if(map == null){
			map = new HashMap<String, TypeV21>();
			
			map.put(DOM.toString(), DOM);
			map.put(POSTAL.toString(), POSTAL);
			map.put(PARCEL.toString(), PARCEL);
			map.put(HOME.toString(), HOME);
			map.put(WORK.toString(), WORK);
			map.put(PREF.toString(), PREF);
			map.put(FAX.toString(), FAX);
			map.put(CELL.toString(), CELL);
			map.put(VOICE.toString(), VOICE);
			map.put(CAR.toString(), CAR);
			map.put(PAGER.toString(), PAGER);
			map.put(INTERNET.toString(), INTERNET);
			map.put(SKYPE_ID.toString(), SKYPE_ID);
		}
		
		return map;
	}
}

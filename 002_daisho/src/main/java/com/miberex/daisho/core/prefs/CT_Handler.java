/*
 * Holds named, optionally sorted lists of code/decode entries, with one handler per area string
 * that the first getInstance call creates and later calls reuse. Entries clip their strings to the
 * static length limits and sort by decode unless a comparator is given.
 */
package com.miberex.daisho.core.prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class CT_Handler {
	
	public class CT_Entry implements Comparable<CT_Entry> {
		private String code;
		public String getCode() {
			return code;
		}

		public String getDecode() {
			return decode;
		}
		private String decode;

		public CT_Entry(String code, String decode) {
			// With MAX_CODELENGTH 6, code "ABCDEFGH" is stored as "ABCDEF".
			this.code = code.substring(0, Math.min(code.length(), MAX_CODELENGTH));
			this.decode = decode.substring(0, Math.min(decode.length(), MAX_DECODELENGTH));
		}

		public CT_Entry(Integer code, String decode) {
			this.code = code.toString();
			this.decode = decode;
		}

		/**
		 * A non-numeric code yields 0, the same as code "0".
		 */
		public int getIntCode() {
			int ret = 0;
			try {
				ret = Integer.valueOf(this.code);
			} catch (NumberFormatException nfe) {}
			return ret;
		}
		
		public int compareTo(CT_Entry entry) {
			return this.decode.compareTo(entry.decode);
		}
		
	}
	
	public static int MAX_CODELENGTH = 6;
	public static int MAX_DECODELENGTH = 50;
	
	private Hashtable<String, List<CT_Entry>> tables;
	private static Hashtable<String, CT_Handler> instances;
	
	public CT_Handler() {
		tables = new Hashtable<String, List<CT_Entry>>();
	}
	
	public void addCodestable(String nameOfCodesTable, List<CT_Entry> ct, Comparator<CT_Entry> comparator) {
		CT_Entry[] entries = ct.toArray(new CT_Entry[] {});
		if (comparator != null) {
			Arrays.sort(entries, comparator);
		} else {
			Arrays.sort(entries);
		}
		// The sorted copy replaces any table of that name, and the caller's list stays unsorted.
		List<CT_Entry> list = new ArrayList<CT_Entry>(entries.length);
		for(CT_Entry entry : entries) {
			list.add(entry);
		}
		tables.put(nameOfCodesTable, list);
	}

	/**
	 * stores the table; if sort is set, the items are sorted by Decode ascending
	 */
	public void addCodestable(String name_of_codestable, List<CT_Entry> ct, boolean sort) {
		if(sort) {
			this.addCodestable(name_of_codestable, ct, null);
		} else {
			// Here the caller's list object itself is stored, so later changes to it show up in
			// getCodestable.
			tables.put(name_of_codestable, ct);
		}
	}
	
	public List<CT_Entry> getCodestable(String name_of_codestable) {
		List<CT_Entry> ret = null;
		// Unknown names give null, not an empty list.
		if (tables.containsKey(name_of_codestable)) {
			ret = tables.get(name_of_codestable);
		}
		return ret;
	}
	
	public static CT_Handler getInstance(String area) {
		CT_Handler ret = null;
		// Each distinct area string gets one handler, shared by every later call with that string.
		if (instances == null) {
			instances = new Hashtable<String, CT_Handler>();
		}
		if (instances.containsKey(area)) {
			ret = instances.get(area);
		} else {
			CT_Handler handler = new CT_Handler();
			instances.put(area, handler);
			ret = handler;
		}
		return ret;
	}

}

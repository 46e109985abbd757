package com.miberex.daisho.core.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The fields the advanced contact search offers. The code is what a saved search stores, so it
 * must not change.
 */
public enum E_ContactSearchFields {
	/**
	 * getCode returns the constant name, so renaming, removing or reordering-by-rename a constant
	 * breaks saved searches that stored the old name.
	 */
	FNAME, MNAME, LNAME, BDAY,
	COMPANY, DS_POSITION, DS_DEPARTMENT,
	DS_POS_ADDRESS, DS_POS_CITY, DS_POS_ZIP, DS_POS_STATE, DS_POS_COUNTRY,
	DS_RES_ADDRESS, DS_RES_CITY, DS_RES_ZIP, DS_RES_STATE, DS_RES_COUNTRY,
	TELEPHONE, MOBILE, FAX, EMAIL, SKYPE, WEBSITE,
	WHEN_FIRST_MET, WHERE_FIRST_MET, LAST_CONTACT,
	LEVEL, INDUSTRY, AREA,
	/**
	 * These three are group rows; a FourWayMap for them holds a contact group key instead of a
	 * field value.
	 */
	UNION, INTERSECT, WITHOUT;

	public String getCode() {
		return name();
	}

	/**
	 * The label shown to the user.
	 */
	public String getName() {
		return Messages.getString("E_ContactSearchFields." + name()); //$NON-NLS-1$
	}

	/**
	 * All fields in the order they are offered.
	 */
	public static List<E_ContactSearchFields> getAll() {
		// Declaration order is the offered order; the list is fixed-size, so add and remove throw.
		return Arrays.asList(values());
	}
}
